/*
 * Ties the badge pill layout's views to typed fields so callers don't have to look them up again.
 * inflate puts the layout's views straight into a required parent and then hands that parent to
 * bind. bind finds the four child views by id in a fixed order and passes them to the private
 * constructor. bind can also be called on its own with any view that already holds these children;
 * a missing child stops it with a NullPointerException naming that child's id.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesLayoutBadgePillBinding implements ViewBinding {
  /**
   * The root is the view given to bind; when it comes through inflate it is the caller's parent,
   * not a view created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout andesBadgeContainer;

  @NonNull
  public final ConstraintLayout andesBadgeContainerModifier;

  @NonNull
  public final ImageView andesBadgeIcon;

  @NonNull
  public final AndesTextView andesBadgeText;

  private AndesLayoutBadgePillBinding(@NonNull View rootView,
      @NonNull ConstraintLayout andesBadgeContainer,
      @NonNull ConstraintLayout andesBadgeContainerModifier, @NonNull ImageView andesBadgeIcon,
      @NonNull AndesTextView andesBadgeText) {
    this.rootView = rootView;
    this.andesBadgeContainer = andesBadgeContainer;
    this.andesBadgeContainerModifier = andesBadgeContainerModifier;
    this.andesBadgeIcon = andesBadgeIcon;
    this.andesBadgeText = andesBadgeText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutBadgePillBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // A parent is required because the layout's views are added straight into it, and the parent
    // itself then becomes the binding root.
    if (parent == null) {
      throw new NullPointerException("parent");
    };
		// The two-argument inflate attaches to parent, so the inflated views are already parent's
		// children when bind searches them.
		inflater.inflate(R.layout.andes_layout_badge_pill, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutBadgePillBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.andes_badge_container;
      ConstraintLayout andesBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesBadgeContainer == null) {
        break missingId;
      }

      id = R.id.andes_badge_container_modifier;
      ConstraintLayout andesBadgeContainerModifier = ViewBindings.findChildViewById(rootView, id);
      if (andesBadgeContainerModifier == null) {
        break missingId;
      }

      id = R.id.andes_badge_icon;
      ImageView andesBadgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (andesBadgeIcon == null) {
        break missingId;
      }

      id = R.id.andes_badge_text;
      AndesTextView andesBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (andesBadgeText == null) {
        break missingId;
      }

      return new AndesLayoutBadgePillBinding(rootView, andesBadgeContainer,
          andesBadgeContainerModifier, andesBadgeIcon, andesBadgeText);
    }
    // Example: if both containers are found but andes_badge_icon is not, id still holds the icon
    // id, and getResourceName turns it into a package:id/andes_badge_icon style name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
