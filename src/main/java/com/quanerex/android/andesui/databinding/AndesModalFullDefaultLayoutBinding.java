/*
 * Gives typed access to the full default modal layout. Its root is a sticky scroll view holding
 * two ConstraintLayout containers, a button group, header and image-header components, and title
 * and subtitle text views. bind checks each child under the root in a fixed order and builds the
 * binding only when all are present; otherwise it throws, naming the first missing id. The
 * scrollView field is the root itself, so scrollView and getRoot() return the same object.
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

public final class AndesModalFullDefaultLayoutBinding implements ViewBinding {
  @NonNull
  private final AndesStickyScrollView rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout containerBody;

  @NonNull
  public final LinearLayout contentButtonGroup;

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

  private AndesModalFullDefaultLayoutBinding(@NonNull final AndesStickyScrollView rootView,
      @NonNull final ConstraintLayout container, @NonNull final ConstraintLayout containerBody,
      @NonNull final LinearLayout contentButtonGroup,
      @NonNull final AndesModalHeaderTypeComponent headerType,
      @NonNull final AndesModalImageComponent imageHeader,
      @NonNull final AndesStickyScrollView scrollView, @NonNull final AndesTextView subTitle,
      @NonNull final AndesTextView title) {
    this.rootView = rootView;
    this.container = container;
    this.containerBody = containerBody;
    this.contentButtonGroup = contentButtonGroup;
    this.headerType = headerType;
    this.imageHeader = imageHeader;
    this.scrollView = scrollView;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public AndesStickyScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesModalFullDefaultLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesModalFullDefaultLayoutBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // With a parent supplied, the inflater uses it only for layout parameters. Attaching is left
    // to addView below, which requires that parent to be non-null.
    final View root = inflater.inflate(R.layout.andes_modal_full_default_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesModalFullDefaultLayoutBinding bind(@NonNull final View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups start with the outer container. If container, container_body and title were all
      // missing, only container would be named in the error.
      id = R.id.container;
      final ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.container_body;
      final ConstraintLayout containerBody = ViewBindings.findChildViewById(rootView, id);
      if (containerBody == null) {
        break missingId;
      }

      id = R.id.content_button_group;
      final LinearLayout contentButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (contentButtonGroup == null) {
        break missingId;
      }

      id = R.id.header_type;
      final AndesModalHeaderTypeComponent headerType = ViewBindings.findChildViewById(rootView, id);
      if (headerType == null) {
        break missingId;
      }

      id = R.id.image_header;
      final AndesModalImageComponent imageHeader = ViewBindings.findChildViewById(rootView, id);
      if (imageHeader == null) {
        break missingId;
      }

      // No lookup is done for the scroll view because it is the root:
      // ViewBindings.findChildViewById searches only below the given view, so it would not find an
      // id carried by the root itself. The cast throws ClassCastException if the root is another
      // type.
      final AndesStickyScrollView scrollView = (AndesStickyScrollView) rootView;

      id = R.id.sub_title;
      final AndesTextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      final AndesTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new AndesModalFullDefaultLayoutBinding((AndesStickyScrollView) rootView, container,
          containerBody, contentButtonGroup, headerType, imageHeader, scrollView, subTitle, title);
    }
    // Reached only through a break. id holds the value whose lookup returned null, and
    // getResourceName turns it into a package:id/entry name, such as one ending in id/sub_title.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
