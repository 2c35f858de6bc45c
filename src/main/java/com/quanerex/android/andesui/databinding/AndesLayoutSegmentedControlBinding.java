/*
 * Binds the segmented control layout, whose root is a RelativeLayout, to its segment container,
 * thumb view and thumb container. Both inflate overloads create a standalone root from the layout,
 * optionally add it to a parent, and hand that root to bind. bind looks up the three required
 * children and throws, naming the first missing id.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.segmentedcontrol.utils.ThumbView;

public final class AndesLayoutSegmentedControlBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout segmentContainer;

  @NonNull
  public final ThumbView segmentedControlThumb;

  @NonNull
  public final LinearLayout thumbContainer;

  private AndesLayoutSegmentedControlBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout segmentContainer, @NonNull ThumbView segmentedControlThumb,
      @NonNull LinearLayout thumbContainer) {
    this.rootView = rootView;
    this.segmentContainer = segmentContainer;
    this.segmentedControlThumb = segmentedControlThumb;
    this.thumbContainer = thumbContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutSegmentedControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: with no parent the root is not added anywhere and gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutSegmentedControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still uses parent for the root's layout params but returns the
    // new root itself; adding it by hand afterwards keeps that root available for bind. parent
    // must be non-null when attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.andes_layout_segmented_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutSegmentedControlBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in "id".
    int id;
    missingId: {
      id = R.id.segment_container;
      LinearLayout segmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (segmentContainer == null) {
        break missingId;
      }

      id = R.id.segmented_control_thumb;
      ThumbView segmentedControlThumb = ViewBindings.findChildViewById(rootView, id);
      if (segmentedControlThumb == null) {
        break missingId;
      }

      id = R.id.thumb_container;
      LinearLayout thumbContainer = ViewBindings.findChildViewById(rootView, id);
      if (thumbContainer == null) {
        break missingId;
      }

      // The cast is reached only once all three children were found, so a root that is not a
      // RelativeLayout fails here with ClassCastException, not with the missing-id message.
      return new AndesLayoutSegmentedControlBinding((RelativeLayout) rootView, segmentContainer,
          segmentedControlThumb, thumbContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
