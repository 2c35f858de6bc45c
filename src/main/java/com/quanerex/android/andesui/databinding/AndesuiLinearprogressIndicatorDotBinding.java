/*
 * Wraps a layout whose only view is an ImageView; getRoot() and the
 * andesLinearProgressIndicatorDot field both return that same view.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quanerex.android.andesui.R;

public final class AndesuiLinearprogressIndicatorDotBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView andesLinearProgressIndicatorDot;

  private AndesuiLinearprogressIndicatorDotBinding(@NonNull final ImageView rootView,
      @NonNull final ImageView andesLinearProgressIndicatorDot) {
    this.rootView = rootView;
    this.andesLinearProgressIndicatorDot = andesLinearProgressIndicatorDot;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesuiLinearprogressIndicatorDotBinding inflate(
      @NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesuiLinearprogressIndicatorDotBinding inflate(
      @NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
      final boolean attachToParent) {
    // The inflater is given the parent only for layout parameters. Attaching is left to addView,
    // which needs a non-null parent when attachToParent is true.
    final View root = inflater.inflate(R.layout.andesui_linearprogress_indicator_dot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesuiLinearprogressIndicatorDotBinding bind(@NonNull final View rootView) {
    // The @NonNull annotation is only a hint, so a null root is checked explicitly and reported
    // with the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the single bound view, so it is cast instead of looked up. Any root that
    // is not an ImageView throws ClassCastException.
    final ImageView andesLinearProgressIndicatorDot = (ImageView) rootView;

    return new AndesuiLinearprogressIndicatorDotBinding((ImageView) rootView,
        andesLinearProgressIndicatorDot);
  }
}
