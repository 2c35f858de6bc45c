/*
 * Binds the card modal's custom-content layout, whose root is an AndesStickyScrollView, to typed
 * fields. inflate creates the root, attaches it if asked and calls bind. bind finds the container,
 * header and title by id, takes the scroll view from the root itself, and throws a
 * NullPointerException naming the first id it cannot find.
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
import com.quanerex.android.andesui.stickyscrollview.AndesStickyScrollView;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesModalCardCustomContentBinding implements ViewBinding {

  @NonNull
  private final AndesStickyScrollView rootView;

  @NonNull
  public final LinearLayout customViewContainer;

  @NonNull
  public final AndesModalHeaderTypeComponent headerComponent;

  /**
   * Not found by id. It is the same object as the root, so reading it is the same as calling
   * getRoot.
   */
  @NonNull
  public final AndesStickyScrollView scrollView;

  @NonNull
  public final AndesTextView title;

  /**
   * Private, reached only from bind once all looked-up views are known to be non-null. rootView
   * and scrollView arrive as the same object.
   */
  private AndesModalCardCustomContentBinding(@NonNull AndesStickyScrollView rootView,
                                             @NonNull LinearLayout customViewContainer, @NonNull AndesModalHeaderTypeComponent headerComponent,
                                             @NonNull AndesStickyScrollView scrollView, @NonNull AndesTextView title
  ) {
    this.rootView = rootView;
    this.customViewContainer = customViewContainer;
    this.headerComponent = headerComponent;
    this.scrollView = scrollView;
    this.title = title;
  }

  @Override
  @NonNull
  public AndesStickyScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesModalCardCustomContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesModalCardCustomContentBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached. The parent only decides the root's layout params, and attaching is left
    // to the check below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.andes_modal_card_custom_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesModalCardCustomContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Storing the id before each lookup lets the exit below report it. If custom_view_container
      // is found but header_component is not, the message names header_component.
      id = R.id.custom_view_container;
      LinearLayout customViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (customViewContainer == null) {
        break missingId;
      }

      id = R.id.header_component;
      AndesModalHeaderTypeComponent headerComponent = ViewBindings.findChildViewById(rootView, id);
      if (headerComponent == null) {
        break missingId;
      }

      // The root doubles as scrollView. This cast comes after the first two lookups, so a missing
      // container or header is reported before a root of another type can throw
      // ClassCastException.
      AndesStickyScrollView scrollView = (AndesStickyScrollView) rootView;

      id = R.id.title;
      AndesTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast a second time here, and both casts point at one view, so rootView and
      // scrollView always match.
      return new AndesModalCardCustomContentBinding((AndesStickyScrollView) rootView, customViewContainer,
              headerComponent, scrollView, title);
    }
    // Reached only through a break, with id holding the first missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
