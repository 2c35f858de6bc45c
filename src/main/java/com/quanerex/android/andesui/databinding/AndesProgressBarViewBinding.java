/*
 * Wraps a layout whose only view is a ProgressBar, exposing it both as the root and as the
 * andesCommonsProgressBar field; both refer to the same object.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quanerex.android.andesui.R;

public final class AndesProgressBarViewBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  @NonNull
  public final ProgressBar andesCommonsProgressBar;

  private AndesProgressBarViewBinding(@NonNull final ProgressBar rootView,
      @NonNull final ProgressBar andesCommonsProgressBar) {
    this.rootView = rootView;
    this.andesCommonsProgressBar = andesCommonsProgressBar;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesProgressBarViewBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesProgressBarViewBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The view is attached through addView rather than by the inflater, so attachToParent true
    // requires a non-null parent.
    final View root = inflater.inflate(R.layout.andes_progress_bar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesProgressBarViewBinding bind(@NonNull final View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null root is rejected here with a
    // NullPointerException naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookups happen here, so there is no missing-id error. A root that is not a
    // ProgressBar fails this cast with ClassCastException.
    final ProgressBar andesCommonsProgressBar = (ProgressBar) rootView;

    return new AndesProgressBarViewBinding((ProgressBar) rootView, andesCommonsProgressBar);
  }
}
