/*
 * Gives typed access to the dismissable modal header, whose ConstraintLayout root holds a close
 * image and a title text view. bind finds the two children beneath the root and throws a
 * NullPointerException naming the first missing id. The container field is not looked up but is
 * the root itself, so it and getRoot() are the same object.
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

public final class AndesModalHeaderDismissableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeImageview;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AndesTextView title;

  private AndesModalHeaderDismissableBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ImageView closeImageview, @NonNull final ConstraintLayout container,
      @NonNull final AndesTextView title) {
    this.rootView = rootView;
    this.closeImageview = closeImageview;
    this.container = container;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesModalHeaderDismissableBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesModalHeaderDismissableBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The inflater does not attach the view. Adding it happens below with addView and needs a
    // non-null parent when attachToParent is true.
    final View root = inflater.inflate(R.layout.andes_modal_header_dismissable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesModalHeaderDismissableBinding bind(@NonNull final View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.closeImageview;
      final ImageView closeImageview = ViewBindings.findChildViewById(rootView, id);
      if (closeImageview == null) {
        break missingId;
      }

      // Taken from rootView rather than searched for, because the child lookup looks only at
      // descendants and would not match an id on the root. This cast sits between the two lookups
      // and throws ClassCastException if the root is not a ConstraintLayout.
      final ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.title;
      final AndesTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new AndesModalHeaderDismissableBinding((ConstraintLayout) rootView, closeImageview,
          container, title);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
