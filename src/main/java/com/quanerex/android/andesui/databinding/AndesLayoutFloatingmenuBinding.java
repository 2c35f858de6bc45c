/*
 * Binds the andes_layout_floatingmenu layout, whose root is a CardView, to typed fields for the
 * root card and three FrameLayout content slots. Unlike the other bindings, inflate creates a
 * standalone root, can add it to a parent, and binds that root, so getRoot returns the inflated
 * CardView itself. bind looks up the three frames under the root and reuses the root as the
 * container field.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;

public final class AndesLayoutFloatingmenuBinding implements ViewBinding {
  /**
   * Typed as CardView so getRoot can return the narrower type, and callers get card methods
   * without a cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout andesFloatingMenuBottomContent;

  @NonNull
  public final CardView andesFloatingMenuContainer;

  @NonNull
  public final FrameLayout andesFloatingMenuFrameViewList;

  @NonNull
  public final FrameLayout andesFloatingMenuTopContent;

  private AndesLayoutFloatingmenuBinding(@NonNull CardView rootView,
      @NonNull FrameLayout andesFloatingMenuBottomContent,
      @NonNull CardView andesFloatingMenuContainer,
      @NonNull FrameLayout andesFloatingMenuFrameViewList,
      @NonNull FrameLayout andesFloatingMenuTopContent) {
    this.rootView = rootView;
    this.andesFloatingMenuBottomContent = andesFloatingMenuBottomContent;
    this.andesFloatingMenuContainer = andesFloatingMenuContainer;
    this.andesFloatingMenuFrameViewList = andesFloatingMenuFrameViewList;
    this.andesFloatingMenuTopContent = andesFloatingMenuTopContent;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutFloatingmenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without layout params derived from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutFloatingmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching; parent only supplies layout params, and
    // attaching is done explicitly below. attachToParent may be true only with a non-null parent,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.andes_layout_floatingmenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutFloatingmenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast of rootView to CardView comes after this lookup, so a root that is not a CardView
      // and lacks this frame reports the missing id rather than a ClassCastException.
      id = R.id.andes_floating_menu_bottom_content;
      FrameLayout andesFloatingMenuBottomContent = ViewBindings.findChildViewById(rootView, id);
      if (andesFloatingMenuBottomContent == null) {
        break missingId;
      }

      // The root view itself is the menu container.
      CardView andesFloatingMenuContainer = (CardView) rootView;

      id = R.id.andes_floating_menu_frame_view_list;
      FrameLayout andesFloatingMenuFrameViewList = ViewBindings.findChildViewById(rootView, id);
      if (andesFloatingMenuFrameViewList == null) {
        break missingId;
      }

      id = R.id.andes_floating_menu_top_content;
      FrameLayout andesFloatingMenuTopContent = ViewBindings.findChildViewById(rootView, id);
      if (andesFloatingMenuTopContent == null) {
        break missingId;
      }

      // The same root reference fills both rootView and andesFloatingMenuContainer, so getRoot()
      // and that field return one object.
      return new AndesLayoutFloatingmenuBinding((CardView) rootView,
          andesFloatingMenuBottomContent, andesFloatingMenuContainer, andesFloatingMenuFrameViewList,
          andesFloatingMenuTopContent);
    }
    // Resolves the id of the failed lookup to its resource name so the exception message
    // identifies the missing frame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
