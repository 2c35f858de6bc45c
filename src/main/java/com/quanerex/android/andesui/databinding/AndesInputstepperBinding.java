/*
 * Binds the input stepper layout to its add and remove buttons, its value text and its progress
 * indicator. Both inflate methods create a fresh root and pass it to bind. bind looks up each
 * child in a fixed order and throws on the first one that is missing. The root is also exposed as
 * andesInputstepperContainer, so the layout's top view must be a ConstraintLayout.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.progress.AndesProgressIndicatorIndeterminate;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesInputstepperBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton andesInputstepperActionAdd;

  @NonNull
  public final ImageButton andesInputstepperActionRemove;

  /**
   * Same object as the root; bind takes it from the cast, not from an id lookup.
   */
  @NonNull
  public final ConstraintLayout andesInputstepperContainer;

  @NonNull
  public final AndesTextView andesInputstepperPointer;

  @NonNull
  public final AndesProgressIndicatorIndeterminate andesInputstepperProgress;

  private AndesInputstepperBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton andesInputstepperActionAdd,
      @NonNull ImageButton andesInputstepperActionRemove,
      @NonNull ConstraintLayout andesInputstepperContainer,
      @NonNull AndesTextView andesInputstepperPointer,
      @NonNull AndesProgressIndicatorIndeterminate andesInputstepperProgress) {
    this.rootView = rootView;
    this.andesInputstepperActionAdd = andesInputstepperActionAdd;
    this.andesInputstepperActionRemove = andesInputstepperActionRemove;
    this.andesInputstepperContainer = andesInputstepperContainer;
    this.andesInputstepperPointer = andesInputstepperPointer;
    this.andesInputstepperProgress = andesInputstepperProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesInputstepperBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the new view detached and without parent layout params; the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesInputstepperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only for layout params; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.andes_inputstepper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesInputstepperBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it still holds the id that failed and the
    // message names that view.
    int id;
    missingId: {
      id = R.id.andes_inputstepper_action_add;
      ImageButton andesInputstepperActionAdd = ViewBindings.findChildViewById(rootView, id);
      if (andesInputstepperActionAdd == null) {
        break missingId;
      }

      id = R.id.andes_inputstepper_action_remove;
      ImageButton andesInputstepperActionRemove = ViewBindings.findChildViewById(rootView, id);
      if (andesInputstepperActionRemove == null) {
        break missingId;
      }

      // A cast rather than a lookup; a root that is not a ConstraintLayout throws
      // ClassCastException here, before the pointer and progress lookups run.
      ConstraintLayout andesInputstepperContainer = (ConstraintLayout) rootView;

      id = R.id.andes_inputstepper_pointer;
      AndesTextView andesInputstepperPointer = ViewBindings.findChildViewById(rootView, id);
      if (andesInputstepperPointer == null) {
        break missingId;
      }

      id = R.id.andes_inputstepper_progress;
      // The generic return takes its type from this variable; a view with this id but of another
      // class throws ClassCastException rather than counting as missing.
      AndesProgressIndicatorIndeterminate andesInputstepperProgress = ViewBindings.findChildViewById(rootView, id);
      if (andesInputstepperProgress == null) {
        break missingId;
      }

      return new AndesInputstepperBinding((ConstraintLayout) rootView,
          andesInputstepperActionAdd, andesInputstepperActionRemove, andesInputstepperContainer,
          andesInputstepperPointer, andesInputstepperProgress);
    }
    // Reached only through a break, never after the return above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
