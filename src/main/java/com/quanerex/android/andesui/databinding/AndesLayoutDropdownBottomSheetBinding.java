/*
 * Binds the dropdown bottom sheet layout: a drag indicator and two FrameLayouts inside a
 * ConstraintLayout root, which is also exposed as andesDropdownBottomSheetContainer. inflate
 * builds the tree, adds it to parent only when asked and passes it to bind. bind looks up each
 * child by ID in a fixed order. It either returns a binding with every field set or throws, naming
 * the first ID not found.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;

public final class AndesLayoutDropdownBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so the drag indicator may be any view type that carries its ID.
   */
  @NonNull
  public final View andesBottomSheetDragIndicator;

  @NonNull
  public final FrameLayout andesBottomSheetFrameView;

  /**
   * A separate frame from andesBottomSheetFrameView with its own ID; bind checks the plain frame
   * before this list frame.
   */
  @NonNull
  public final FrameLayout andesBottomSheetFrameViewList;

  @NonNull
  public final ConstraintLayout andesDropdownBottomSheetContainer;

  private AndesLayoutDropdownBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull View andesBottomSheetDragIndicator,
      @NonNull FrameLayout andesBottomSheetFrameView,
      @NonNull FrameLayout andesBottomSheetFrameViewList,
      @NonNull ConstraintLayout andesDropdownBottomSheetContainer) {
    this.rootView = rootView;
    this.andesBottomSheetDragIndicator = andesBottomSheetDragIndicator;
    this.andesBottomSheetFrameView = andesBottomSheetFrameView;
    this.andesBottomSheetFrameViewList = andesBottomSheetFrameViewList;
    this.andesDropdownBottomSheetContainer = andesDropdownBottomSheetContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutDropdownBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutDropdownBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. Attaching is left to the addView below, so the inflated
    // root, not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.andes_layout_dropdown_bottom_sheet, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutDropdownBottomSheetBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
          // If the drag indicator is absent, the block is left at once and the frames are never
          // checked, so the error names only this ID.
          id = R.id.andes_bottom_sheet_drag_indicator;
          View andesBottomSheetDragIndicator = ViewBindings.findChildViewById(rootView, id);
          if (andesBottomSheetDragIndicator == null) {
              break missingId;
          }
          id = R.id.andes_bottom_sheet_frame_view;
          FrameLayout andesBottomSheetFrameView = ViewBindings.findChildViewById(rootView, id);
          if (andesBottomSheetFrameView == null) {
              break missingId;
          }
          id = R.id.andes_bottom_sheet_frame_view_list;
          FrameLayout andesBottomSheetFrameViewList = ViewBindings.findChildViewById(rootView, id);
          if (andesBottomSheetFrameViewList == null) {
              break missingId;
          }
          // The root cast comes after all three lookups. A tree lacking a child reports the
          // missing ID even when its root is not a ConstraintLayout; only a complete tree with
          // another root type reaches a ClassCastException here.
          ConstraintLayout andesDropdownBottomSheetContainer = (ConstraintLayout) rootView;

          return new AndesLayoutDropdownBottomSheetBinding((ConstraintLayout) rootView,
              andesBottomSheetDragIndicator, andesBottomSheetFrameView,
              andesBottomSheetFrameViewList, andesDropdownBottomSheetContainer);
      }
      // For example, a tree without the list frame gives a message ending in
      // id/andes_bottom_sheet_frame_view_list.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
