/*
 * Binds the andes_layout_test_carousel_item layout, a LinearLayoutCompat root holding one
 * AndesTextView, to a typed object. The inflate overloads create the view and pass it to bind,
 * which finds the text view by ID and throws if it is absent. As a result, andesCarouselText is
 * never null on a built instance.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesLayoutTestCarouselItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AndesTextView andesCarouselText;

  private AndesLayoutTestCarouselItemBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AndesTextView andesCarouselText) {
    this.rootView = rootView;
    this.andesCarouselText = andesCarouselText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutTestCarouselItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout parameters and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutTestCarouselItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout parameters here; when attachToParent is true the root is added
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.andes_layout_test_carousel_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutTestCarouselItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With one required child, the break can only happen with id set to andes_carousel_text.
    missingId: {
      id = R.id.andes_carousel_text;
      AndesTextView andesCarouselText = ViewBindings.findChildViewById(rootView, id);
      if (andesCarouselText == null) {
        break missingId;
      }

      // A root that is not a LinearLayoutCompat makes this cast throw ClassCastException.
      return new AndesLayoutTestCarouselItemBinding((LinearLayoutCompat) rootView, andesCarouselText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
