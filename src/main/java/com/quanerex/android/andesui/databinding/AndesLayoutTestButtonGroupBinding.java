/*
 * Binds the andes_layout_test_button_group layout to typed fields: three AndesButton views and two
 * AndesButtonGroup views under a ConstraintLayout root. The inflate overloads create the view tree
 * and pass it to bind, or a caller can pass an already inflated view to bind directly. bind looks
 * up every child by ID and throws if any is absent, and only then builds the instance, so every
 * public field is non-null once an object exists.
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
import com.quanerex.android.andesui.button.AndesButton;
import com.quanerex.android.andesui.buttongroup.AndesButtonGroup;

public final class AndesLayoutTestButtonGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AndesButton andesButton1;

  @NonNull
  public final AndesButton andesButton2;

  @NonNull
  public final AndesButton andesButton3;

  @NonNull
  public final AndesButtonGroup testButtonGroup1;

  @NonNull
  public final AndesButtonGroup testButtonGroup2;

  /**
   * Private and reached only from bind, after every child has been found.
   */
  private AndesLayoutTestButtonGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull AndesButton andesButton1, @NonNull AndesButton andesButton2,
      @NonNull AndesButton andesButton3, @NonNull AndesButtonGroup testButtonGroup1,
      @NonNull AndesButtonGroup testButtonGroup2) {
    this.rootView = rootView;
    this.andesButton1 = andesButton1;
    this.andesButton2 = andesButton2;
    this.andesButton3 = andesButton3;
    this.testButtonGroup1 = testButtonGroup1;
    this.testButtonGroup2 = testButtonGroup2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutTestButtonGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout parameters from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutTestButtonGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the inflater can supply layout parameters; attaching is done below,
    // and a true attachToParent with a null parent fails on addView.
    View root = inflater.inflate(R.layout.andes_layout_test_button_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutTestButtonGroupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the first
    // missing view in this order. For example, if andes_button2 and test_button_group1 are both
    // absent, the error names andes_button2.
    missingId: {
      id = R.id.andes_button1;
      AndesButton andesButton1 = ViewBindings.findChildViewById(rootView, id);
      if (andesButton1 == null) {
        break missingId;
      }

      id = R.id.andes_button2;
      AndesButton andesButton2 = ViewBindings.findChildViewById(rootView, id);
      if (andesButton2 == null) {
        break missingId;
      }

      id = R.id.andes_button3;
      AndesButton andesButton3 = ViewBindings.findChildViewById(rootView, id);
      if (andesButton3 == null) {
        break missingId;
      }

      id = R.id.test_button_group1;
      AndesButtonGroup testButtonGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (testButtonGroup1 == null) {
        break missingId;
      }

      id = R.id.test_button_group2;
      AndesButtonGroup testButtonGroup2 = ViewBindings.findChildViewById(rootView, id);
      if (testButtonGroup2 == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException, even
      // though all children were found.
      return new AndesLayoutTestButtonGroupBinding((ConstraintLayout) rootView, andesButton1,
          andesButton2, andesButton3, testButtonGroup1, testButtonGroup2);
    }
    // Converts the numeric ID to its resource name so the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
