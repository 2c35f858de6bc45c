/*
 * Ties the bottom sheet layout, whose root is a CoordinatorLayout, to typed fields for its dim
 * view, frames, shadow, header, content column and outside dismiss button. Both inflate overloads
 * build a detached root, add it to the parent only on request, and then call bind. bind resolves
 * each view by id in declaration order and constructs the binding. The root is also exposed as the
 * coordinator layout field, so bind casts it instead of looking it up. Any child id that is not
 * found stops bind with a NullPointerException naming that id, so every field of a returned
 * binding is non-null.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.bottomsheet.header.AndesBottomSheetHeader;

public final class AndesLayoutBottomSheetBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout because bind casts the root to that type; the same object is also
   * exposed as andesBottomSheetCoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final View andesBottomSheetBackgroundDim;

  @NonNull
  public final ConstraintLayout andesBottomSheetConstraintFrame;

  @NonNull
  public final FrameLayout andesBottomSheetContainer;

  @NonNull
  public final View andesBottomSheetContentShadow;

  /**
   * This is the same object as rootView, exposed under the layout's own field name.
   */
  @NonNull
  public final CoordinatorLayout andesBottomSheetCoordinatorLayout;

  @NonNull
  public final FrameLayout andesBottomSheetFrameView;

  @NonNull
  public final AndesBottomSheetHeader andesBottomSheetHeader;

  @NonNull
  public final LinearLayout andesBottomSheetLinearContent;

  @NonNull
  public final ImageButton andesBottomSheetOutsideDismissButton;

  private AndesLayoutBottomSheetBinding(@NonNull CoordinatorLayout rootView,
      @NonNull View andesBottomSheetBackgroundDim,
      @NonNull ConstraintLayout andesBottomSheetConstraintFrame,
      @NonNull FrameLayout andesBottomSheetContainer,
      @NonNull View andesBottomSheetContentShadow,
      @NonNull CoordinatorLayout andesBottomSheetCoordinatorLayout,
      @NonNull FrameLayout andesBottomSheetFrameView,
      @NonNull AndesBottomSheetHeader andesBottomSheetHeader,
      @NonNull LinearLayout andesBottomSheetLinearContent,
      @NonNull ImageButton andesBottomSheetOutsideDismissButton) {
    this.rootView = rootView;
    this.andesBottomSheetBackgroundDim = andesBottomSheetBackgroundDim;
    this.andesBottomSheetConstraintFrame = andesBottomSheetConstraintFrame;
    this.andesBottomSheetContainer = andesBottomSheetContainer;
    this.andesBottomSheetContentShadow = andesBottomSheetContentShadow;
    this.andesBottomSheetCoordinatorLayout = andesBottomSheetCoordinatorLayout;
    this.andesBottomSheetFrameView = andesBottomSheetFrameView;
    this.andesBottomSheetHeader = andesBottomSheetHeader;
    this.andesBottomSheetLinearContent = andesBottomSheetLinearContent;
    this.andesBottomSheetOutsideDismissButton = andesBottomSheetOutsideDismissButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and stays detached until the
    // caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater only uses parent to build layout params; any attaching
    // happens below, after inflation finishes.
    View root = inflater.inflate(R.layout.andes_layout_bottom_sheet, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the new root, so its lookups stay inside this inflated tree even if parent
    // already has other children.
    return bind(root);
  }

  @NonNull
  public static AndesLayoutBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      View andesBottomSheetBackgroundDim;
      id = R.id.andes_bottom_sheet_background_dim;
      andesBottomSheetBackgroundDim = ViewBindings.findChildViewById(rootView, id);
      if (andesBottomSheetBackgroundDim == null) {
        break missingId;
      }

      ConstraintLayout andesBottomSheetConstraintFrame;
      id = R.id.andes_bottom_sheet_constraint_frame;
      andesBottomSheetConstraintFrame = ViewBindings.findChildViewById(rootView, id);
      if (andesBottomSheetConstraintFrame == null) {
        break missingId;
      }

      FrameLayout andesBottomSheetContainer;
      id = R.id.andes_bottom_sheet_container;
      andesBottomSheetContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesBottomSheetContainer == null) {
        break missingId;
      }

      View andesBottomSheetContentShadow;
      id = R.id.andes_bottom_sheet_content_shadow;
      andesBottomSheetContentShadow = ViewBindings.findChildViewById(rootView, id);
      if (andesBottomSheetContentShadow == null) {
        break missingId;
      }

      // The root itself fills this role, so it is cast rather than searched for among the
      // children; a root that is not a CoordinatorLayout fails here with ClassCastException,
      // before the remaining lookups run.
      CoordinatorLayout andesBottomSheetCoordinatorLayout = (CoordinatorLayout) rootView;

      FrameLayout andesBottomSheetFrameView;
      id = R.id.andes_bottom_sheet_frame_view;
      andesBottomSheetFrameView = ViewBindings.findChildViewById(rootView, id);
      if (andesBottomSheetFrameView == null) {
        break missingId;
      }

      AndesBottomSheetHeader andesBottomSheetHeader;
      id = R.id.andes_bottom_sheet_header;
      andesBottomSheetHeader = ViewBindings.findChildViewById(rootView, id);
      if (andesBottomSheetHeader == null) {
        break missingId;
      }

      LinearLayout andesBottomSheetLinearContent;
      id = R.id.andes_bottom_sheet_linear_content;
      andesBottomSheetLinearContent = ViewBindings.findChildViewById(rootView, id);
      if (andesBottomSheetLinearContent == null) {
        break missingId;
      }

      ImageButton andesBottomSheetOutsideDismissButton;
      id = R.id.andes_bottom_sheet_outside_dismiss_button;
      andesBottomSheetOutsideDismissButton = ViewBindings.findChildViewById(rootView, id);
      if (andesBottomSheetOutsideDismissButton == null) {
        break missingId;
      }

      // This line is reached only after all eight child lookups have found a view, so the
      // constructor never receives null.
      return new AndesLayoutBottomSheetBinding((CoordinatorLayout) rootView,
          andesBottomSheetBackgroundDim, andesBottomSheetConstraintFrame,
          andesBottomSheetContainer, andesBottomSheetContentShadow,
          andesBottomSheetCoordinatorLayout, andesBottomSheetFrameView, andesBottomSheetHeader,
          andesBottomSheetLinearContent, andesBottomSheetOutsideDismissButton);
    }
    // Example: if every view up to andes_bottom_sheet_header resolves but
    // andes_bottom_sheet_linear_content does not, id holds the linear content id when the block is
    // left, and that name appears in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
