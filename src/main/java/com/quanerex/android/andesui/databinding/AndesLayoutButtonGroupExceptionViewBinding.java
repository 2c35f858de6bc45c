/*
 * Ties a layout of two AndesButton views, a TextView and an AndesButtonGroup, under a
 * ConstraintLayout root, to typed fields. Inflation creates the root detached, adds it to the
 * parent only on request, and passes it to bind. bind resolves the four children by id and
 * constructs the binding only when all of them are present. The first id that does not resolve is
 * reported in a NullPointerException.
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

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.button.AndesButton;
import com.quanerex.android.andesui.buttongroup.AndesButtonGroup;

public final class AndesLayoutButtonGroupExceptionViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AndesButton andesButton;

  @NonNull
  public final AndesButton andesButtonOther;

  /**
   * The carousel binding also uses the id andesTextview, where it is typed AndesTextView; here the
   * lookup is typed as a plain TextView.
   */
  @NonNull
  public final TextView andesTextview;

  @NonNull
  public final AndesButtonGroup testButtonGroup;

  private AndesLayoutButtonGroupExceptionViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AndesButton andesButton, @NonNull AndesButton andesButtonOther,
      @NonNull TextView andesTextview, @NonNull AndesButtonGroup testButtonGroup) {
    this.rootView = rootView;
    this.andesButton = andesButton;
    this.andesButtonOther = andesButtonOther;
    this.andesTextview = andesTextview;
    this.testButtonGroup = testButtonGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutButtonGroupExceptionViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutButtonGroupExceptionViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets parent supply layout params without adding the view;
    // addView below attaches it, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.andes_layout_button_group_exception_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutButtonGroupExceptionViewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.andes_button;
      AndesButton andesButton = ViewBindings.findChildViewById(rootView, id);
      if (andesButton == null) {
        break missingId;
      }

      id = R.id.andes_button_other;
      AndesButton andesButtonOther = ViewBindings.findChildViewById(rootView, id);
      if (andesButtonOther == null) {
        break missingId;
      }

      // The lookup is generic, so the cast to TextView happens at this assignment; a view of an
      // incompatible class under this id would fail here with ClassCastException.
      id = R.id.andesTextview;
      TextView andesTextview = ViewBindings.findChildViewById(rootView, id);
      if (andesTextview == null) {
        break missingId;
      }

      id = R.id.test_button_group;
      AndesButtonGroup testButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (testButtonGroup == null) {
        break missingId;
      }

      return new AndesLayoutButtonGroupExceptionViewBinding((ConstraintLayout) rootView,
          andesButton, andesButtonOther, andesTextview, testButtonGroup);
    }
    // Example: if andes_button and andes_button_other resolve but andesTextview does not, the
    // message names andesTextview, and test_button_group is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
