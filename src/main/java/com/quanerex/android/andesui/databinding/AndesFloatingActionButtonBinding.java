/*
 * Binds the floating action button layout, which is inflated straight into a caller's parent, to
 * its icon and text views. inflate attaches the layout's children to parent and then binds parent
 * itself, so getRoot returns that parent, not a new view. bind throws if it cannot find the icon
 * or the text view under the given root.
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
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesFloatingActionButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView andesIcon;

  @NonNull
  public final AndesTextView andesText;

  private AndesFloatingActionButtonBinding(@NonNull View rootView, @NonNull ImageView andesIcon,
      @NonNull AndesTextView andesText) {
    this.rootView = rootView;
    this.andesIcon = andesIcon;
    this.andesText = andesText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesFloatingActionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, so the lookups in bind
    // search parent's children.
    inflater.inflate(R.layout.andes_floating_action_button, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesFloatingActionButtonBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the exception after the block names the first view that
    // was not found.
    int id;
    missingId: {
      id = R.id.andes_icon;
      ImageView andesIcon = ViewBindings.findChildViewById(rootView, id);
      if (andesIcon == null) {
        break missingId;
      }

      id = R.id.andes_text;
      AndesTextView andesText = ViewBindings.findChildViewById(rootView, id);
      if (andesText == null) {
        break missingId;
      }

      // Keeps the passed view as root without a cast, so any view type works as long as both
      // children are found.
      return new AndesFloatingActionButtonBinding(rootView, andesIcon, andesText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
