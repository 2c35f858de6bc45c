/*
 * Binds the andes_layout_thumbnail layout, whose content is inflated straight into a
 * caller-supplied parent, and exposes its ImageView. Unlike the layouts above, inflate offers no
 * attach choice. The parent becomes the binding's root, so getRoot returns the caller's own
 * container rather than a view created here.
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

public final class AndesLayoutThumbnailBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView andesThumbnailImage;

  private AndesLayoutThumbnailBinding(@NonNull View rootView,
      @NonNull ImageView andesThumbnailImage) {
    this.rootView = rootView;
    this.andesThumbnailImage = andesThumbnailImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails at once with the message "parent" rather than later inside the inflater
    // or bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null parent adds the inflated content to parent, which
    // is why bind then searches parent itself.
    inflater.inflate(R.layout.andes_layout_thumbnail, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutThumbnailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // With a single lookup, a break always leaves id equal to andes_thumbnail_image.
      id = R.id.andes_thumbnail_image;
      ImageView andesThumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (andesThumbnailImage == null) {
        break missingId;
      }

      // No cast is applied, so any View containing the image can serve as the root.
      return new AndesLayoutThumbnailBinding(rootView, andesThumbnailImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
