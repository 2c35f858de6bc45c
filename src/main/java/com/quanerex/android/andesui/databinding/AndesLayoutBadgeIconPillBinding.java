/*
 * Binds the badge icon pill layout to its image view. inflate puts the layout's content into a
 * required parent and binds that parent, so getRoot returns the caller's ViewGroup. bind throws,
 * naming the image view's resource, when that view cannot be found.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;

public final class AndesLayoutBadgeIconPillBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView badgeIconPillImageView;

  private AndesLayoutBadgeIconPillBinding(@NonNull View rootView,
      @NonNull ImageView badgeIconPillImageView) {
    this.rootView = rootView;
    this.badgeIconPillImageView = badgeIconPillImageView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutBadgeIconPillBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent before inflating, with the argument name as the message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attached in place; bind then looks for the image view among parent's children.
    inflater.inflate(R.layout.andes_layout_badge_icon_pill, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutBadgeIconPillBinding bind(@NonNull View rootView) {
    int id = R.id.badge_icon_pill_image_view;
    // Null means no view with this id exists under the root; a view of another class would throw
    // ClassCastException instead.
    ImageView badgeIconPillImageView = ViewBindings.findChildViewById(rootView, id);
    if (badgeIconPillImageView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reached only when the image view was found.
    return new AndesLayoutBadgeIconPillBinding(rootView, badgeIconPillImageView);
  }
}
