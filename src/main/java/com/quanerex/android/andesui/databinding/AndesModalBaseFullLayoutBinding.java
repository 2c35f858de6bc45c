/*
 * Holds typed references to the views of the full modal base layout, built either by inflating the
 * layout or by binding a root the caller already has. inflate creates the root detached, adds it
 * to a parent on request and passes it to bind. bind looks up nine required children by id, stops
 * at the first absent one and throws a NullPointerException naming it. The root is cast to
 * ConstraintLayout only when the binding is built, after every child has been found.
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
import com.quanerex.android.andesui.modal.views.AndesModalImageComponent;
import com.quanerex.android.andesui.stickyscrollview.AndesStickyScrollView;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesModalBaseFullLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout containerBody;

  @NonNull
  public final LinearLayout contentButtonGroup;

  @NonNull
  public final LinearLayout contentButtonGroupFixed;

  @NonNull
  public final AndesModalHeaderTypeComponent headerType;

  @NonNull
  public final AndesModalImageComponent imageHeader;

  @NonNull
  public final AndesStickyScrollView scrollView;

  @NonNull
  public final AndesTextView subTitle;

  @NonNull
  public final AndesTextView title;

  /**
   * Only bind calls this, after every argument has been checked for null, so the constructor
   * stores the references without further checks.
   */
  private AndesModalBaseFullLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ConstraintLayout containerBody,
      @NonNull LinearLayout contentButtonGroup, @NonNull LinearLayout contentButtonGroupFixed,
      @NonNull AndesModalHeaderTypeComponent headerType,
      @NonNull AndesModalImageComponent imageHeader, @NonNull AndesStickyScrollView scrollView,
      @NonNull AndesTextView subTitle, @NonNull AndesTextView title) {
    this.rootView = rootView;
    this.container = container;
    this.containerBody = containerBody;
    this.contentButtonGroup = contentButtonGroup;
    this.contentButtonGroupFixed = contentButtonGroupFixed;
    this.headerType = headerType;
    this.imageHeader = imageHeader;
    this.scrollView = scrollView;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesModalBaseFullLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesModalBaseFullLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, whatever attachToParent says. The parent only shapes the root's layout
    // params; attaching happens in the next step.
    View root = inflater.inflate(R.layout.andes_modal_base_full_layout, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesModalBaseFullLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // id is set before each lookup so the break below leaves it holding the failed id. If
      // container exists but container_body does not, the error names container_body.
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.container_body;
      ConstraintLayout containerBody = ViewBindings.findChildViewById(rootView, id);
      if (containerBody == null) {
        break missingId;
      }

      id = R.id.content_button_group;
      LinearLayout contentButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (contentButtonGroup == null) {
        break missingId;
      }

      id = R.id.content_button_group_fixed;
      LinearLayout contentButtonGroupFixed = ViewBindings.findChildViewById(rootView, id);
      if (contentButtonGroupFixed == null) {
        break missingId;
      }

      id = R.id.header_type;
      AndesModalHeaderTypeComponent headerType = ViewBindings.findChildViewById(rootView, id);
      if (headerType == null) {
        break missingId;
      }

      id = R.id.image_header;
      AndesModalImageComponent imageHeader = ViewBindings.findChildViewById(rootView, id);
      if (imageHeader == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      AndesStickyScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sub_title;
      AndesTextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      // title is checked last, so if both sub_title and title are absent, the error names
      // sub_title.
      id = R.id.title;
      AndesTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast happens only here. A root of the wrong type therefore throws
      // ClassCastException only when all nine children exist; a missing child is reported first.
      return new AndesModalBaseFullLayoutBinding((ConstraintLayout) rootView, container,
          containerBody, contentButtonGroup, contentButtonGroupFixed, headerType, imageHeader,
          scrollView, subTitle, title);
    }
    // Reached only by a break, with id set to the first child that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
