/*
 * Binds the dropdown form layout: a ConstraintLayout root holding a single AndesTextfield. inflate
 * builds the tree and optionally attaches it, and bind resolves the textfield by ID, throwing with
 * the ID's resource name if it is absent. The root is exposed twice, through getRoot and as
 * andesDropdownFormContainer.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textfield.AndesTextfield;

public final class AndesLayoutDropdownFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout andesDropdownFormContainer;

  @NonNull
  public final AndesTextfield andesTextFieldDropdownForm;

  private AndesLayoutDropdownFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout andesDropdownFormContainer,
      @NonNull AndesTextfield andesTextFieldDropdownForm) {
    this.rootView = rootView;
    this.andesDropdownFormContainer = andesDropdownFormContainer;
    this.andesTextFieldDropdownForm = andesTextFieldDropdownForm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutDropdownFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutDropdownFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to resolve layout params; attaching happens below, so the inflated root
    // is what gets bound.
    View root = inflater.inflate(R.layout.andes_layout_dropdown_form, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutDropdownFormBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
          // The cast runs before the lookup, so a root of another type fails with
          // ClassCastException even when the textfield is present.
          ConstraintLayout andesDropdownFormContainer = (ConstraintLayout) rootView;

          id = R.id.andes_text_field_dropdown_form;
          // Only one ID is ever assigned, so the missing-view message always names
          // andes_text_field_dropdown_form. A view with that ID that is not an AndesTextfield
          // fails the assignment with ClassCastException instead.
          AndesTextfield andesTextFieldDropdownForm = ViewBindings.findChildViewById(rootView, id);
          if (andesTextFieldDropdownForm == null) {
              break missingId;
          }
          return new AndesLayoutDropdownFormBinding((ConstraintLayout) rootView,
              andesDropdownFormContainer, andesTextFieldDropdownForm);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
