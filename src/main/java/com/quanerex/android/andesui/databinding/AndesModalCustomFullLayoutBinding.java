/*
 * Gives typed access to the full-screen custom modal layout: two LinearLayout containers, a header
 * component and a sticky scroll view, all under a ConstraintLayout root. The inflate overloads
 * hand the inflated root to bind. bind requires all four children beneath the root and returns the
 * binding only when every one is found; otherwise it throws a NullPointerException naming the
 * missing id.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.modal.views.AndesModalHeaderTypeComponent;
import com.quanerex.android.andesui.stickyscrollview.AndesStickyScrollView;

public final class AndesModalCustomFullLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonGroupContainer;

  @NonNull
  public final LinearLayout customViewContainer;

  @NonNull
  public final AndesModalHeaderTypeComponent headerType;

  @NonNull
  public final AndesStickyScrollView scrollView;

  private AndesModalCustomFullLayoutBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final LinearLayout buttonGroupContainer,
      @NonNull final LinearLayout customViewContainer,
      @NonNull final AndesModalHeaderTypeComponent headerType,
      @NonNull final AndesStickyScrollView scrollView) {
    this.rootView = rootView;
    this.buttonGroupContainer = buttonGroupContainer;
    this.customViewContainer = customViewContainer;
    this.headerType = headerType;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesModalCustomFullLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesModalCustomFullLayoutBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing the parent while keeping attachToRoot false lets the inflater compute layout
    // parameters without attaching. Attachment happens only through addView below, which needs a
    // non-null parent.
    final View root = inflater.inflate(R.layout.andes_modal_custom_full_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesModalCustomFullLayoutBinding bind(@NonNull final View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Each lookup searches the descendants of rootView. The order here decides which id is named
      // when more than one is missing, because the first absent one ends the search.
      id = R.id.button_group_container;
      final LinearLayout buttonGroupContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonGroupContainer == null) {
        break missingId;
      }

      id = R.id.custom_view_container;
      final LinearLayout customViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (customViewContainer == null) {
        break missingId;
      }

      id = R.id.header_type;
      final AndesModalHeaderTypeComponent headerType = ViewBindings.findChildViewById(rootView, id);
      if (headerType == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      final AndesStickyScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout. Any other root type fails
      // here with a ClassCastException, even though every child was found.
      return new AndesModalCustomFullLayoutBinding((ConstraintLayout) rootView,
          buttonGroupContainer, customViewContainer, headerType, scrollView);
    }
    // id holds the value whose lookup returned null, so a missing scroll view gives a message
    // ending in id/scroll_view.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
