/*
 * Binds the andes_layout_timepicker layout, whose ConstraintLayout root is exposed as
 * andesLayoutTimepicker and holds an AndesDropDownForm. The inflate overloads create the tree and
 * hand it to bind. bind takes the container from the root and looks up the dropdown by ID,
 * throwing with its resource name if the dropdown is absent. Both the root field and
 * andesLayoutTimepicker therefore refer to the same view.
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
import com.quanerex.android.andesui.dropdown.AndesDropDownForm;

public final class AndesLayoutTimepickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, assigned from the root in bind rather than found as a child.
   */
  @NonNull
  public final ConstraintLayout andesLayoutTimepicker;

  @NonNull
  public final AndesDropDownForm andesLayoutTimepickerDropdown;

  private AndesLayoutTimepickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout andesLayoutTimepicker,
      @NonNull AndesDropDownForm andesLayoutTimepickerDropdown) {
    this.rootView = rootView;
    this.andesLayoutTimepicker = andesLayoutTimepicker;
    this.andesLayoutTimepickerDropdown = andesLayoutTimepickerDropdown;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutTimepickerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so no container layout parameters and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutTimepickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout parameters; attachToParent true requires a non-null parent
    // for addView below.
    View root = inflater.inflate(R.layout.andes_layout_timepicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutTimepickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Cast from the root, so it needs no null check. A root of another type throws
      // ClassCastException before the dropdown lookup.
      ConstraintLayout andesLayoutTimepicker = (ConstraintLayout) rootView;

      // The only lookup, so a break leaves id equal to andes_layout_timepicker_dropdown.
      id = R.id.andes_layout_timepicker_dropdown;
      AndesDropDownForm andesLayoutTimepickerDropdown = ViewBindings.findChildViewById(rootView, id);
      if (andesLayoutTimepickerDropdown == null) {
        break missingId;
      }

      // The same root reference is passed twice, once as root and once as the container field.
      return new AndesLayoutTimepickerBinding((ConstraintLayout) rootView, andesLayoutTimepicker,
          andesLayoutTimepickerDropdown);
    }
    // Reached only when the dropdown was not found; its resource name goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
