/*
 * Binds the full-screen carousel fragment layout, exposing its button group, page indicator and
 * pager as typed fields. inflate creates the root detached, attaches it when asked and calls bind.
 * bind looks up the three children in order and throws a NullPointerException naming the first one
 * missing. Otherwise it casts the root to ConstraintLayout and builds the binding.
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
import com.quanerex.android.andesui.pageviewer.AndesViewPager;
import com.quanerex.android.andesui.pageviewer.PageIndicator;

public final class AndesModalCarouselFullFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ConstraintLayout. A view with this id of another type makes the assignment in bind
   * throw ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final ConstraintLayout buttonGroupContainer;

  @NonNull
  public final PageIndicator pageIndicator;

  @NonNull
  public final AndesViewPager viewPager;

  private AndesModalCarouselFullFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout buttonGroupContainer, @NonNull PageIndicator pageIndicator,
      @NonNull AndesViewPager viewPager) {
    this.rootView = rootView;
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
  public static AndesModalCarouselFullFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and never attaches, leaving the root standalone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesModalCarouselFullFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with the parent used only for layout params. The check below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.andes_modal_carousel_full_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesModalCarouselFullFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // If button_group_container exists but page_indicator does not, id holds page_indicator at
      // the break, and that name goes into the message.
      id = R.id.button_group_container;
      ConstraintLayout buttonGroupContainer = ViewBindings.findChildViewById(rootView, id);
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

      // Reached only after all three lookups succeed. The root cast here is the only point where a
      // root of another type fails.
      return new AndesModalCarouselFullFragmentBinding((ConstraintLayout) rootView,
          buttonGroupContainer, pageIndicator, viewPager);
    }
    // Only a break reaches here, with id set to the first absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
