/*
 * Binds the bottom sheet header layout to typed fields, so callers reach the title, the chevron
 * and close buttons, the drag indicator and the header container without doing their own lookups.
 * Both inflate methods build the view tree and pass it to bind. bind looks up each required child
 * in turn and either returns a filled binding or throws. The root must be a LinearLayout, and it
 * also serves as the bottomSheetHeaderLinear field.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesBottomSheetHeaderBinding implements ViewBinding {
  /**
   * Same LinearLayout object as bottomSheetHeaderLinear; getRoot hands it out.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AndesTextView andesBottomSheetHeaderTitle;

  @NonNull
  public final LinearLayout bottomSheetHeaderLinear;

  @NonNull
  public final ImageButton chevronButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final View dragIndicator;

  @NonNull
  public final ConstraintLayout headerContainer;

  private AndesBottomSheetHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull AndesTextView andesBottomSheetHeaderTitle,
      @NonNull LinearLayout bottomSheetHeaderLinear, @NonNull ImageButton chevronButton,
      @NonNull ImageButton closeButton, @NonNull View dragIndicator,
      @NonNull ConstraintLayout headerContainer) {
    this.rootView = rootView;
    this.andesBottomSheetHeaderTitle = andesBottomSheetHeaderTitle;
    this.bottomSheetHeaderLinear = bottomSheetHeaderLinear;
    this.chevronButton = chevronButton;
    this.closeButton = closeButton;
    this.dragIndicator = dragIndicator;
    this.headerContainer = headerContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesBottomSheetHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a parent
    // and the caller must place it later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesBottomSheetHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent with attach set to false, so the root takes layout params from parent while
    // the add stays under the attachToParent flag; with attachToParent true, parent must be
    // non-null or addView below throws.
    View root = inflater.inflate(R.layout.andes_bottom_sheet_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesBottomSheetHeaderBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the first missing
    // view and the message below reports that view.
    int id;
    missingId: {
      id = R.id.andes_bottom_sheet_header_title;
      AndesTextView andesBottomSheetHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (andesBottomSheetHeaderTitle == null) {
        break missingId;
      }

      // A cast, not a lookup: the root itself is this view, so a root that is not a LinearLayout
      // throws ClassCastException here.
      LinearLayout bottomSheetHeaderLinear = (LinearLayout) rootView;

      id = R.id.chevron_button;
      ImageButton chevronButton = ViewBindings.findChildViewById(rootView, id);
      if (chevronButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.drag_indicator;
      View dragIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dragIndicator == null) {
        break missingId;
      }

      id = R.id.header_container;
      ConstraintLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      return new AndesBottomSheetHeaderBinding((LinearLayout) rootView,
          andesBottomSheetHeaderTitle, bottomSheetHeaderLinear, chevronButton, closeButton,
          dragIndicator, headerContainer);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
