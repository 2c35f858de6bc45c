/*
 * Gives typed access to the modal image header: a ConstraintLayout root with a banner image and a
 * thumbnail. bind looks up the banner and then the thumbnail beneath the root. It returns a
 * binding only when both exist and otherwise throws with the first missing id.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.thumbnail.AndesThumbnail;

public final class AndesModalImageHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView banner;

  @NonNull
  public final AndesThumbnail thumbnail;

  private AndesModalImageHeaderBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final AppCompatImageView banner, @NonNull final AndesThumbnail thumbnail) {
    this.rootView = rootView;
    this.banner = banner;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesModalImageHeaderBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesModalImageHeaderBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent only supplies layout parameters during inflation. Attachment is done by addView,
    // so attachToParent true with a null parent throws.
    final View root = inflater.inflate(R.layout.andes_modal_image_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesModalImageHeaderBinding bind(@NonNull final View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The banner is checked first, so if both views are absent the error names id/banner and
      // never id/thumbnail.
      id = R.id.banner;
      final AppCompatImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      final AndesThumbnail thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after both lookups succeed. A root of another
      // type throws ClassCastException instead of the missing-id error.
      return new AndesModalImageHeaderBinding((ConstraintLayout) rootView, banner, thumbnail);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
