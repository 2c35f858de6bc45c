/*
 * Gives typed access to the single-content modal section, whose root is a sticky scroll view
 * holding a button group, a header component, an image header, and title and subtitle text views.
 * bind checks those children in a fixed order and returns the binding only when all are found;
 * otherwise it throws with the first missing id. AndesModalDefaultCardLayoutBinding.bind calls
 * this bind on its nested single_content view, so a failure here surfaces while binding that card
 * layout. The scrollView field is the root view itself.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.modal.views.AndesModalHeaderTypeComponent;
import com.quanerex.android.andesui.modal.views.AndesModalImageComponent;
import com.quanerex.android.andesui.stickyscrollview.AndesStickyScrollView;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesModalSingleContentLayoutBinding implements ViewBinding {
  @NonNull
  private final AndesStickyScrollView rootView;

  @NonNull
  public final LinearLayout contentButtonGroup;

  @NonNull
  public final AndesModalHeaderTypeComponent headerComponent;

  @NonNull
  public final AndesModalImageComponent imageHeader;

  @NonNull
  public final AndesStickyScrollView scrollView;

  @NonNull
  public final AndesTextView subTitle;

  @NonNull
  public final AndesTextView title;

  private AndesModalSingleContentLayoutBinding(@NonNull final AndesStickyScrollView rootView,
      @NonNull final LinearLayout contentButtonGroup,
      @NonNull final AndesModalHeaderTypeComponent headerComponent,
      @NonNull final AndesModalImageComponent imageHeader,
      @NonNull final AndesStickyScrollView scrollView, @NonNull final AndesTextView subTitle,
      @NonNull final AndesTextView title) {
    this.rootView = rootView;
    this.contentButtonGroup = contentButtonGroup;
    this.headerComponent = headerComponent;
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
  public static AndesModalSingleContentLayoutBinding inflate(@NonNull final LayoutInflater inflater
  ) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesModalSingleContentLayoutBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflation never attaches the view. The addView call below does, and it requires a non-null
    // parent.
    final View root = inflater.inflate(R.layout.andes_modal_single_content_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesModalSingleContentLayoutBinding bind(@NonNull final View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.content_button_group;
      final LinearLayout contentButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (contentButtonGroup == null) {
        break missingId;
      }

      // This layout's header uses the id header_component, while the full default layout uses
      // header_type for the same component type. A layout file therefore satisfies only the
      // binding whose ids it carries.
      id = R.id.header_component;
      final AndesModalHeaderTypeComponent headerComponent = ViewBindings.findChildViewById(rootView, id);
      if (headerComponent == null) {
        break missingId;
      }

      id = R.id.image_header;
      final AndesModalImageComponent imageHeader = ViewBindings.findChildViewById(rootView, id);
      if (imageHeader == null) {
        break missingId;
      }

      // The root is reused as scrollView because the child lookup searches only descendants. No id
      // is checked for it, and the cast fails with ClassCastException for any other root type.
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

      return new AndesModalSingleContentLayoutBinding((AndesStickyScrollView) rootView,
          contentButtonGroup, headerComponent, imageHeader, scrollView, subTitle, title);
    }
    // id still holds the value whose lookup returned null, for example R.id.sub_title when the
    // subtitle is absent, and the message shows its resource name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
