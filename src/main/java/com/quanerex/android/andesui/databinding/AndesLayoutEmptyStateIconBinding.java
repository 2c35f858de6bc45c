/*
 * Binds the empty state icon layout, whose description text and thumbnail are inflated straight
 * into a caller's parent. inflate adds the views to parent and binds against it, so the parent
 * becomes this binding's root. bind throws, naming the first of the two views it cannot find.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;
import com.quanerex.android.andesui.thumbnail.AndesThumbnail;

public final class AndesLayoutEmptyStateIconBinding implements ViewBinding {
  /**
   * Plain View because the root is whatever container bind was given, not a view of this layout;
   * through inflate it is the caller's parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AndesTextView andesEmptyStateIconDescription;

  @NonNull
  public final AndesThumbnail andesEmptyStateIconThumbnail;

  private AndesLayoutEmptyStateIconBinding(@NonNull View rootView,
      @NonNull AndesTextView andesEmptyStateIconDescription,
      @NonNull AndesThumbnail andesEmptyStateIconThumbnail) {
    this.rootView = rootView;
    this.andesEmptyStateIconDescription = andesEmptyStateIconDescription;
    this.andesEmptyStateIconThumbnail = andesEmptyStateIconThumbnail;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutEmptyStateIconBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so this check makes a null parent fail at once with an
    // exception naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }

    // This inflate overload attaches the new views to parent, so its return value is not needed;
    // bind then searches parent for them.
    inflater.inflate(R.layout.andes_layout_empty_state_icon, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutEmptyStateIconBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
          // The description is checked before the thumbnail, so a tree missing both reports
          // andes_empty_state_icon_description.
          id = R.id.andes_empty_state_icon_description;
          AndesTextView andesEmptyStateIconDescription = ViewBindings.findChildViewById(rootView, id);
          if (andesEmptyStateIconDescription == null) {
              break missingId;
          }
          id = R.id.andes_empty_state_icon_thumbnail;
          AndesThumbnail andesEmptyStateIconThumbnail = ViewBindings.findChildViewById(rootView, id);
          if (andesEmptyStateIconThumbnail == null) {
              break missingId;
          }
          return new AndesLayoutEmptyStateIconBinding(rootView, andesEmptyStateIconDescription,
              andesEmptyStateIconThumbnail);
      }
      // For example, a tree without the thumbnail gives a message ending in
      // id/andes_empty_state_icon_thumbnail.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
