/*
 * Binds the modal content layout, whose root is a CoordinatorLayout, exposing its scrolling body,
 * title area, image header and two text views as fields. inflate creates the root detached,
 * attaches it to a parent on request and then calls bind. bind looks up five children in order and
 * stops at the first one missing, throwing a NullPointerException with its resource name.
 * Otherwise it casts the root and builds the binding.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.modal.views.AndesModalImageComponent;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesModalContentBinding implements ViewBinding {

  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Typed as ScrollView. The view with id container_body must be a ScrollView or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ScrollView containerBody;

  @NonNull
  public final ConstraintLayout containerTitle;

  @NonNull
  public final AndesModalImageComponent imageHeader;

  @NonNull
  public final AndesTextView subTitle;

  @NonNull
  public final AndesTextView title;

  /**
   * Private, so instances come only from bind, after all five children have been checked for null.
   */
  private AndesModalContentBinding(@NonNull CoordinatorLayout rootView,
                                   @NonNull ScrollView containerBody, @NonNull ConstraintLayout containerTitle,
                                   @NonNull AndesModalImageComponent imageHeader, @NonNull AndesTextView subTitle,
                                   @NonNull AndesTextView title) {
    this.rootView = rootView;
    this.containerBody = containerBody;
    this.containerTitle = containerTitle;
    this.imageHeader = imageHeader;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesModalContentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false for attaching, so the root comes back with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesModalContentBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching. The parent only supplies layout params, and the manual
    // addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.andes_modal_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesModalContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The id is set before each lookup, so a break leaves it naming the failure. If
      // container_body is present but container_title is not, the message names container_title.
      id = R.id.container_body;
      ScrollView containerBody = ViewBindings.findChildViewById(rootView, id);
      if (containerBody == null) {
        break missingId;
      }

      id = R.id.container_title;
      ConstraintLayout containerTitle = ViewBindings.findChildViewById(rootView, id);
      if (containerTitle == null) {
        break missingId;
      }

      id = R.id.image_header;
      AndesModalImageComponent imageHeader = ViewBindings.findChildViewById(rootView, id);
      if (imageHeader == null) {
        break missingId;
      }

      id = R.id.sub_title;
      AndesTextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      // title is checked last, so it is reported only when the four views before it were all
      // found.
      id = R.id.title;
      AndesTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only here. A root of another type therefore fails
      // only once all five children exist.
      return new AndesModalContentBinding((CoordinatorLayout) rootView, containerBody,
              containerTitle, imageHeader, subTitle, title);
    }
    // Reached only through a break, with id holding the first child that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
