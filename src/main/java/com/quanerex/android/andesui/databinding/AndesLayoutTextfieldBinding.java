/*
 * Binds the andes_layout_textfield layout. Its ConstraintLayout root is exposed both through
 * getRoot and as andesTextfieldContainer, together with eight children: a counter, an
 * AndesEditText, a helper text, a SimpleDraweeView icon, a label, left and right component
 * containers and a text container. The inflate overloads build the tree and call bind. bind checks
 * each child in a fixed order and throws naming the first one missing, so no binding exists with a
 * null field. Any code that swaps views in the left or right component containers works on the
 * same views this binding holds.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textfield.AndesEditText;

public final class AndesLayoutTextfieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the root view itself, not a child; bind assigns the same reference here and to rootView.
   */
  @NonNull
  public final ConstraintLayout andesTextfieldContainer;

  @NonNull
  public final TextView andesTextfieldCounter;

  @NonNull
  public final AndesEditText andesTextfieldEdittext;

  @NonNull
  public final TextView andesTextfieldHelper;

  @NonNull
  public final SimpleDraweeView andesTextfieldIcon;

  @NonNull
  public final TextView andesTextfieldLabel;

  @NonNull
  public final ConstraintLayout andesTextfieldLeftComponent;

  @NonNull
  public final ConstraintLayout andesTextfieldRightComponent;

  @NonNull
  public final ConstraintLayout andesTextfieldTextContainer;

  /**
   * Private; the only caller is bind, after all eight lookups return non-null views.
   */
  private AndesLayoutTextfieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout andesTextfieldContainer,
      @NonNull TextView andesTextfieldCounter, @NonNull AndesEditText andesTextfieldEdittext,
      @NonNull TextView andesTextfieldHelper, @NonNull SimpleDraweeView andesTextfieldIcon,
      @NonNull TextView andesTextfieldLabel,
      @NonNull ConstraintLayout andesTextfieldLeftComponent,
      @NonNull ConstraintLayout andesTextfieldRightComponent,
      @NonNull ConstraintLayout andesTextfieldTextContainer) {
    this.rootView = rootView;
    this.andesTextfieldContainer = andesTextfieldContainer;
    this.andesTextfieldCounter = andesTextfieldCounter;
    this.andesTextfieldEdittext = andesTextfieldEdittext;
    this.andesTextfieldHelper = andesTextfieldHelper;
    this.andesTextfieldIcon = andesTextfieldIcon;
    this.andesTextfieldLabel = andesTextfieldLabel;
    this.andesTextfieldLeftComponent = andesTextfieldLeftComponent;
    this.andesTextfieldRightComponent = andesTextfieldRightComponent;
    this.andesTextfieldTextContainer = andesTextfieldTextContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutTextfieldBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout parameters and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutTextfieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent provides layout parameters only; the root is added below when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.andes_layout_textfield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutTextfieldBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Taken from the root rather than looked up, so it cannot be missing and leaves id
      // untouched. A root that is not a ConstraintLayout fails here with ClassCastException before
      // any lookup.
      ConstraintLayout andesTextfieldContainer = (ConstraintLayout) rootView;

      // Each ID is stored before its lookup, so the reported view is the first missing one in this
      // sequence. For example, if both the left and right components are absent, the error names
      // andes_textfield_left_component.
      id = R.id.andes_textfield_counter;
      TextView andesTextfieldCounter = ViewBindings.findChildViewById(rootView, id);
      if (andesTextfieldCounter == null) {
        break missingId;
      }

      id = R.id.andes_textfield_edittext;
      AndesEditText andesTextfieldEdittext = ViewBindings.findChildViewById(rootView, id);
      if (andesTextfieldEdittext == null) {
        break missingId;
      }

      id = R.id.andes_textfield_helper;
      TextView andesTextfieldHelper = ViewBindings.findChildViewById(rootView, id);
      if (andesTextfieldHelper == null) {
        break missingId;
      }

      id = R.id.andes_textfield_icon;
      SimpleDraweeView andesTextfieldIcon = ViewBindings.findChildViewById(rootView, id);
      if (andesTextfieldIcon == null) {
        break missingId;
      }

      id = R.id.andes_textfield_label;
      TextView andesTextfieldLabel = ViewBindings.findChildViewById(rootView, id);
      if (andesTextfieldLabel == null) {
        break missingId;
      }

      id = R.id.andes_textfield_left_component;
      ConstraintLayout andesTextfieldLeftComponent = ViewBindings.findChildViewById(rootView, id);
      if (andesTextfieldLeftComponent == null) {
        break missingId;
      }

      id = R.id.andes_textfield_right_component;
      ConstraintLayout andesTextfieldRightComponent = ViewBindings.findChildViewById(rootView, id);
      if (andesTextfieldRightComponent == null) {
        break missingId;
      }

      id = R.id.andes_textfield_text_container;
      ConstraintLayout andesTextfieldTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesTextfieldTextContainer == null) {
        break missingId;
      }

      // rootView is cast again and given with the container, so both fields refer to one object.
      return new AndesLayoutTextfieldBinding((ConstraintLayout) rootView, andesTextfieldContainer,
          andesTextfieldCounter, andesTextfieldEdittext, andesTextfieldHelper,
          andesTextfieldIcon, andesTextfieldLabel, andesTextfieldLeftComponent,
          andesTextfieldRightComponent, andesTextfieldTextContainer);
    }
    // Reached only after a break, with id set to the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
