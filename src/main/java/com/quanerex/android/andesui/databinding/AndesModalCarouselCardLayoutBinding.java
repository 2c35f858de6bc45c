/*
 * Gives typed access to the close button, button group, page indicator and pager of the carousel
 * card modal layout. Callers either inflate the layout, which creates the root detached,
 * optionally adds it to a parent and then binds it, or bind a root they already hold. bind checks
 * the four children in order and throws a NullPointerException naming the first missing id. The
 * root is cast to ConstraintLayout only once all four children are found.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.pageviewer.AndesViewPager;
import com.quanerex.android.andesui.pageviewer.PageIndicator;

public final class AndesModalCarouselCardLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView andesModalCloseButton;

  @NonNull
  public final LinearLayout buttonGroupContainer;

  @NonNull
  public final PageIndicator pageIndicator;

  @NonNull
  public final AndesViewPager viewPager;

  /**
   * Private, so every instance comes from bind and holds four non-null children plus the root.
   */
  private AndesModalCarouselCardLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView andesModalCloseButton,
      @NonNull LinearLayout buttonGroupContainer, @NonNull PageIndicator pageIndicator,
      @NonNull AndesViewPager viewPager) {
    this.rootView = rootView;
    this.andesModalCloseButton = andesModalCloseButton;
    this.buttonGroupContainer = buttonGroupContainer;
    this.pageIndicator = pageIndicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesModalCarouselCardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attaching, so the returned root has no parent and no layout params from
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesModalCarouselCardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated without attaching. The parent, when given, only shapes the root's layout
    // params.
    View root = inflater.inflate(R.layout.andes_modal_carousel_card_layout, parent, false);
    // When attachToParent is true the parent must not be null, since addView is called on it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesModalCarouselCardLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Each id is stored before its lookup so the failing one survives the break. If the close
      // button is found but button_group_container is not, that id is reported.
      id = R.id.andes_modal_close_button;
      AppCompatImageView andesModalCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (andesModalCloseButton == null) {
        break missingId;
      }

      id = R.id.button_group_container;
      LinearLayout buttonGroupContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonGroupContainer == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      PageIndicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.view_pager;
      AndesViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup. A missing child is therefore reported
      // before a root of another type can throw ClassCastException.
      return new AndesModalCarouselCardLayoutBinding((ConstraintLayout) rootView,
          andesModalCloseButton, buttonGroupContainer, pageIndicator, viewPager);
    }
    // Only a break reaches this point, so id always names a child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
