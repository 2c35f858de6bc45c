/*
 * Gives typed access to the custom card modal layout: its close button, its button group container
 * and a nested binding for the custom content area. The inflate overloads inflate the layout and
 * pass its root to bind, and bind can also be called on a view inflated elsewhere. bind looks the
 * children up in a fixed order and builds the instance only when all of them are found; otherwise
 * it throws, naming the first missing id.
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

public final class AndesModalCustomCardLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView andesModalCloseButton;

  @NonNull
  public final LinearLayout buttonGroupContainer;

  @NonNull
  public final AndesModalCardCustomContentBinding customContent;

  private AndesModalCustomCardLayoutBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final AppCompatImageView andesModalCloseButton,
      @NonNull final LinearLayout buttonGroupContainer,
      @NonNull final AndesModalCardCustomContentBinding customContent) {
    this.rootView = rootView;
    this.andesModalCloseButton = andesModalCloseButton;
    this.buttonGroupContainer = buttonGroupContainer;
    this.customContent = customContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesModalCustomCardLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesModalCustomCardLayoutBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The inflater never attaches the view itself, but receiving the parent lets it build matching
    // layout parameters. The view is added below only on request, so attachToParent true needs a
    // non-null parent.
    final View root = inflater.inflate(R.layout.andes_modal_custom_card_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesModalCustomCardLayoutBinding bind(@NonNull final View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the id that failed. If
      // several views are missing, only the first in this order is reported.
      id = R.id.andes_modal_close_button;
      final AppCompatImageView andesModalCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (andesModalCloseButton == null) {
        break missingId;
      }

      id = R.id.button_group_container;
      final LinearLayout buttonGroupContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonGroupContainer == null) {
        break missingId;
      }

      id = R.id.custom_content;
      final View customContent = ViewBindings.findChildViewById(rootView, id);
      if (customContent == null) {
        break missingId;
      }
      // The found view is the root of a nested layout, so it is wrapped in that layout's own
      // binding instead of being kept as a plain view.
      final AndesModalCardCustomContentBinding binding_customContent = AndesModalCardCustomContentBinding.bind(customContent);

      return new AndesModalCustomCardLayoutBinding((ConstraintLayout) rootView, andesModalCloseButton,
          buttonGroupContainer, binding_customContent);
    }
    // Reached only through a break. getResourceName turns the int into a name of the form
    // package:id/entry, for example one ending in id/custom_content.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
