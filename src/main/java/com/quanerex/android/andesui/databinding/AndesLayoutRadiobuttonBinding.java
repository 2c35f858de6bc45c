/*
 * Binds the andes_layout_radiobutton layout, whose top view must be a ConstraintLayout, exposing a
 * text view and eight FrameLayouts in left and right groups of four. The inflate overloads inflate
 * without attaching, add the result to a parent only when asked, then call bind. bind casts the
 * root, searches under it for nine ids in a fixed order, and either builds the binding or throws,
 * naming the first id it could not find. All fields are final and set only through that path.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;

public final class AndesLayoutRadiobuttonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView: bind stores the cast root under both names.
   */
  @NonNull
  public final ConstraintLayout andesRadioButton;

  /**
   * Found under the id checkboxText and typed as TextView; the layout must declare a TextView or a
   * subclass there, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView checkboxText;

  /**
   * Each side has a container and three inner frames; all eight are required, so dropping one side
   * from the layout makes bind throw even if callers never use that side.
   */
  @NonNull
  public final FrameLayout leftRadioButton;

  @NonNull
  public final FrameLayout leftRadioButtonBorder;

  @NonNull
  public final FrameLayout leftRadioButtonIcon;

  @NonNull
  public final FrameLayout leftRadioButtonInnerBackground;

  @NonNull
  public final FrameLayout rightRadioButton;

  @NonNull
  public final FrameLayout rightRadioButtonBorder;

  @NonNull
  public final FrameLayout rightRadioButtonIcon;

  @NonNull
  public final FrameLayout rightRadioButtonInnerBackground;

  private AndesLayoutRadiobuttonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout andesRadioButton, @NonNull TextView checkboxText,
      @NonNull FrameLayout leftRadioButton, @NonNull FrameLayout leftRadioButtonBorder,
      @NonNull FrameLayout leftRadioButtonIcon,
      @NonNull FrameLayout leftRadioButtonInnerBackground,
      @NonNull FrameLayout rightRadioButton, @NonNull FrameLayout rightRadioButtonBorder,
      @NonNull FrameLayout rightRadioButtonIcon,
      @NonNull FrameLayout rightRadioButtonInnerBackground) {
    this.rootView = rootView;
    this.andesRadioButton = andesRadioButton;
    this.checkboxText = checkboxText;
    this.leftRadioButton = leftRadioButton;
    this.leftRadioButtonBorder = leftRadioButtonBorder;
    this.leftRadioButtonIcon = leftRadioButtonIcon;
    this.leftRadioButtonInnerBackground = leftRadioButtonInnerBackground;
    this.rightRadioButton = rightRadioButton;
    this.rightRadioButtonBorder = rightRadioButtonBorder;
    this.rightRadioButtonIcon = rightRadioButtonIcon;
    this.rightRadioButtonInnerBackground = rightRadioButtonInnerBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutRadiobuttonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutRadiobuttonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only shapes layout params; attaching is left to
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.andes_layout_radiobutton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutRadiobuttonBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the last id tried names the missing view.
    int id;
    missingId: {
      // Casting first means a root of the wrong type throws ClassCastException before any child
      // lookup, so a missing child is only ever reported for a ConstraintLayout root.
      ConstraintLayout andesRadioButton = (ConstraintLayout) rootView;

      id = R.id.checkboxText;
      TextView checkboxText = ViewBindings.findChildViewById(rootView, id);
      if (checkboxText == null) {
        break missingId;
      }

      id = R.id.leftRadioButton;
      FrameLayout leftRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (leftRadioButton == null) {
        break missingId;
      }

      id = R.id.leftRadioButtonBorder;
      FrameLayout leftRadioButtonBorder = ViewBindings.findChildViewById(rootView, id);
      if (leftRadioButtonBorder == null) {
        break missingId;
      }

      id = R.id.leftRadioButtonIcon;
      FrameLayout leftRadioButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftRadioButtonIcon == null) {
        break missingId;
      }

      id = R.id.leftRadioButtonInnerBackground;
      FrameLayout leftRadioButtonInnerBackground = ViewBindings.findChildViewById(rootView, id);
      if (leftRadioButtonInnerBackground == null) {
        break missingId;
      }

      id = R.id.rightRadioButton;
      FrameLayout rightRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (rightRadioButton == null) {
        break missingId;
      }

      id = R.id.rightRadioButtonBorder;
      FrameLayout rightRadioButtonBorder = ViewBindings.findChildViewById(rootView, id);
      if (rightRadioButtonBorder == null) {
        break missingId;
      }

      id = R.id.rightRadioButtonIcon;
      FrameLayout rightRadioButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightRadioButtonIcon == null) {
        break missingId;
      }

      id = R.id.rightRadioButtonInnerBackground;
      FrameLayout rightRadioButtonInnerBackground = ViewBindings.findChildViewById(rootView, id);
      if (rightRadioButtonInnerBackground == null) {
        break missingId;
      }

      // The eight FrameLayout arguments share one type, so their order must match the
      // constructor's parameters exactly; a swap would compile and put left frames in right
      // fields.
      return new AndesLayoutRadiobuttonBinding((ConstraintLayout) rootView, andesRadioButton,
          checkboxText, leftRadioButton, leftRadioButtonBorder, leftRadioButtonIcon,
          leftRadioButtonInnerBackground, rightRadioButton, rightRadioButtonBorder,
          rightRadioButtonIcon, rightRadioButtonInnerBackground);
    }
    // For example, if only rightRadioButtonIcon is absent, every earlier lookup succeeds, id holds
    // R.id.rightRadioButtonIcon, and the message ends with id/rightRadioButtonIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
