/*
 * Ties a layout of four AndesButton views and one AndesButtonGroup, under a ConstraintLayout root,
 * to typed fields. Both inflate overloads create the root detached, add it to the parent only on
 * request, and then call bind. bind finds the five children by id in order and builds the binding.
 * A child missing from the tree ends bind with a NullPointerException carrying that child's
 * resource name.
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

public final class AndesLayoutButtonGroupExceptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AndesButton andesButton1;

  @NonNull
  public final AndesButton andesButton2;

  @NonNull
  public final AndesButton andesButton3;

  @NonNull
  public final AndesButton andesButton4;

  @NonNull
  public final AndesButtonGroup testButtonGroup1;

  private AndesLayoutButtonGroupExceptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AndesButton andesButton1, @NonNull AndesButton andesButton2,
      @NonNull AndesButton andesButton3, @NonNull AndesButton andesButton4,
      @NonNull AndesButtonGroup testButtonGroup1) {
    this.rootView = rootView;
    this.andesButton1 = andesButton1;
    this.andesButton2 = andesButton2;
    this.andesButton3 = andesButton3;
    this.andesButton4 = andesButton4;
    this.testButtonGroup1 = testButtonGroup1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutButtonGroupExceptionBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload delegates with no parent and attachToParent set to false, so the returned root
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutButtonGroupExceptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; parent, if given, only supplies layout
    // params. When attachToParent is true, parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.andes_layout_button_group_exception, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutButtonGroupExceptionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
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

      id = R.id.andes_button4;
      AndesButton andesButton4 = ViewBindings.findChildViewById(rootView, id);
      if (andesButton4 == null) {
        break missingId;
      }

      id = R.id.test_button_group_1;
      AndesButtonGroup testButtonGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (testButtonGroup1 == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root that is not a ConstraintLayout throws
      // ClassCastException here, even after all five children were found.
      return new AndesLayoutButtonGroupExceptionBinding((ConstraintLayout) rootView, andesButton1,
          andesButton2, andesButton3, andesButton4, testButtonGroup1);
    }
    // Example: if the four buttons are present but test_button_group_1 is absent, id is left at
    // that group's id and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
