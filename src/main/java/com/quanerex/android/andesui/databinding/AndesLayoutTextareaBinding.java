/*
 * Binds the andes_layout_textarea layout. Its ConstraintLayout root is itself exposed as
 * andesTextareaContainer, alongside seven children: a helper container, a counter, an EditText, a
 * helper text, a SimpleDraweeView icon, a label and a text container. inflate builds the view tree
 * and hands it to bind. bind resolves each child by ID in a fixed order and throws naming the
 * first absent one, so a constructed binding has all fields set. Because the container field and
 * rootView hold the same object, changes made through either are seen through both.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanerex.android.andesui.R;

public final class AndesLayoutTextareaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind assigns the root view to both.
   */
  @NonNull
  public final ConstraintLayout andesTextareaContainer;

  @NonNull
  public final ConstraintLayout andesTextareaContainerHelper;

  @NonNull
  public final TextView andesTextareaCounter;

  @NonNull
  public final EditText andesTextareaEdittext;

  @NonNull
  public final TextView andesTextareaHelper;

  @NonNull
  public final SimpleDraweeView andesTextareaIcon;

  @NonNull
  public final TextView andesTextareaLabel;

  @NonNull
  public final ConstraintLayout andesTextareaTextContainer;

  /**
   * Called only from bind, once all seven child lookups have succeeded.
   */
  private AndesLayoutTextareaBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout andesTextareaContainer,
      @NonNull ConstraintLayout andesTextareaContainerHelper,
      @NonNull TextView andesTextareaCounter, @NonNull EditText andesTextareaEdittext,
      @NonNull TextView andesTextareaHelper, @NonNull SimpleDraweeView andesTextareaIcon,
      @NonNull TextView andesTextareaLabel,
      @NonNull ConstraintLayout andesTextareaTextContainer) {
    this.rootView = rootView;
    this.andesTextareaContainer = andesTextareaContainer;
    this.andesTextareaContainerHelper = andesTextareaContainerHelper;
    this.andesTextareaCounter = andesTextareaCounter;
    this.andesTextareaEdittext = andesTextareaEdittext;
    this.andesTextareaHelper = andesTextareaHelper;
    this.andesTextareaIcon = andesTextareaIcon;
    this.andesTextareaLabel = andesTextareaLabel;
    this.andesTextareaTextContainer = andesTextareaTextContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutTextareaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutTextareaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout parameters; attachToParent true with a null parent fails on
    // addView.
    View root = inflater.inflate(R.layout.andes_layout_textarea, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutTextareaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The container is the root itself, so it needs no lookup or null check and does not set id.
      // A root that is not a ConstraintLayout throws ClassCastException here, before any child is
      // searched.
      ConstraintLayout andesTextareaContainer = (ConstraintLayout) rootView;

      // From here each ID is stored before its lookup, so the error names the first missing child
      // in this order. For example, if the counter and the label are both absent, the message
      // names andes_textarea_counter.
      id = R.id.andes_textarea_container_helper;
      ConstraintLayout andesTextareaContainerHelper = ViewBindings.findChildViewById(rootView, id);
      if (andesTextareaContainerHelper == null) {
        break missingId;
      }

      id = R.id.andes_textarea_counter;
      TextView andesTextareaCounter = ViewBindings.findChildViewById(rootView, id);
      if (andesTextareaCounter == null) {
        break missingId;
      }

      id = R.id.andes_textarea_edittext;
      EditText andesTextareaEdittext = ViewBindings.findChildViewById(rootView, id);
      if (andesTextareaEdittext == null) {
        break missingId;
      }

      id = R.id.andes_textarea_helper;
      TextView andesTextareaHelper = ViewBindings.findChildViewById(rootView, id);
      if (andesTextareaHelper == null) {
        break missingId;
      }

      id = R.id.andes_textarea_icon;
      SimpleDraweeView andesTextareaIcon = ViewBindings.findChildViewById(rootView, id);
      if (andesTextareaIcon == null) {
        break missingId;
      }

      id = R.id.andes_textarea_label;
      TextView andesTextareaLabel = ViewBindings.findChildViewById(rootView, id);
      if (andesTextareaLabel == null) {
        break missingId;
      }

      id = R.id.andes_textarea_text_container;
      ConstraintLayout andesTextareaTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesTextareaTextContainer == null) {
        break missingId;
      }

      // rootView is passed as both root and container, so getRoot and andesTextareaContainer
      // return the same reference.
      return new AndesLayoutTextareaBinding((ConstraintLayout) rootView, andesTextareaContainer,
          andesTextareaContainerHelper, andesTextareaCounter, andesTextareaEdittext,
          andesTextareaHelper, andesTextareaIcon, andesTextareaLabel, andesTextareaTextContainer);
    }
    // Reached only through a break, when id holds the missing child's resource ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
