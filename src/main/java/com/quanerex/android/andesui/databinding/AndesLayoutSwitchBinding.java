/*
 * Binds the switch layout, a ConstraintLayout root with a switch component and left and right text
 * views. Each inflate overload produces a standalone root that is optionally added to a parent and
 * then passed to bind. bind requires all three children and throws, naming the first absent id,
 * when one is missing.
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
import com.quanerex.android.andesui.switchandes.AndesSwitchComponent;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesLayoutSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AndesSwitchComponent switchComponent;

  @NonNull
  public final AndesTextView switchTextLeft;

  @NonNull
  public final AndesTextView switchTextRight;

  private AndesLayoutSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AndesSwitchComponent switchComponent, @NonNull AndesTextView switchTextLeft,
      @NonNull AndesTextView switchTextRight) {
    this.rootView = rootView;
    this.switchComponent = switchComponent;
    this.switchTextLeft = switchTextLeft;
    this.switchTextRight = switchTextRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience for a detached root: no parent, so nothing is attached and the root gets no
    // layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes the inflater return the layout root rather than parent, which bind needs,
    // while parent still supplies layout params. Calling with attachToParent true and a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.andes_layout_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutSwitchBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in "id".
    int id;
    missingId: {
      id = R.id.switch_component;
      AndesSwitchComponent switchComponent = ViewBindings.findChildViewById(rootView, id);
      if (switchComponent == null) {
        break missingId;
      }

      id = R.id.switch_text_left;
      AndesTextView switchTextLeft = ViewBindings.findChildViewById(rootView, id);
      if (switchTextLeft == null) {
        break missingId;
      }

      id = R.id.switch_text_right;
      AndesTextView switchTextRight = ViewBindings.findChildViewById(rootView, id);
      if (switchTextRight == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after all three lookups pass, so a wrongly typed
      // root surfaces as ClassCastException here, never as the missing-id exception.
      return new AndesLayoutSwitchBinding((ConstraintLayout) rootView, switchComponent,
          switchTextLeft, switchTextRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
