/*
 * Binds the segment layout, an icon plus a text view, after inflate has added its views straight
 * into the caller's parent; that parent is what getRoot returns. bind checks the icon first, then
 * the text, and throws a NullPointerException naming the first id not found.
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

public final class AndesLayoutSegmentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView iconLeftSegment;

  @NonNull
  public final AndesTextView textSegment;

  private AndesLayoutSegmentBinding(@NonNull View rootView, @NonNull ImageView iconLeftSegment,
      @NonNull AndesTextView textSegment) {
    this.rootView = rootView;
    this.iconLeftSegment = iconLeftSegment;
    this.textSegment = textSegment;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutSegmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Because parent is non-null and no attach flag is given, the views are attached to parent
    // here, which is why bind is handed parent instead of a returned view.
    inflater.inflate(R.layout.andes_layout_segment, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutSegmentBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in "id".
    int id;
    missingId: {
      id = R.id.iconLeftSegment;
      ImageView iconLeftSegment = ViewBindings.findChildViewById(rootView, id);
      if (iconLeftSegment == null) {
        break missingId;
      }

      id = R.id.textSegment;
      AndesTextView textSegment = ViewBindings.findChildViewById(rootView, id);
      if (textSegment == null) {
        break missingId;
      }

      return new AndesLayoutSegmentBinding(rootView, iconLeftSegment, textSegment);
    }
    // Reached only through a break, with id still holding the lookup that failed; getResourceName
    // converts it into a name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
