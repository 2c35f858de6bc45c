/*
 * Binds the andes_layout_thumbnail_multiple layout, inflating its content into a required parent
 * and exposing the RecyclerView found there. The parent itself becomes the root returned by
 * getRoot. bind throws naming thumbnail_multiple if the list is not found, so thumbnailMultiple is
 * set on any built instance.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;

public final class AndesLayoutThumbnailMultipleBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView thumbnailMultiple;

  private AndesLayoutThumbnailMultipleBinding(@NonNull View rootView,
      @NonNull RecyclerView thumbnailMultiple) {
    this.rootView = rootView;
    this.thumbnailMultiple = thumbnailMultiple;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutThumbnailMultipleBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent immediately with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The content is attached to parent by this call, so bind looks for the RecyclerView inside
    // parent.
    inflater.inflate(R.layout.andes_layout_thumbnail_multiple, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutThumbnailMultipleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.thumbnail_multiple;
      RecyclerView thumbnailMultiple = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailMultiple == null) {
        break missingId;
      }

      // The root is stored as a plain View with no cast, so the parent's type is not restricted.
      return new AndesLayoutThumbnailMultipleBinding(rootView, thumbnailMultiple);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
