/*
 * Wraps the badge dot layout, whose root is the dot view itself; inflate builds it, and bind only
 * checks for null because there is no child to look up.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quanerex.android.andesui.R;

public final class AndesLayoutBadgeDotBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View andesBadgeDot;

  /**
   * bind passes the root as both arguments, so the two fields hold one view.
   */
  private AndesLayoutBadgeDotBinding(@NonNull View rootView, @NonNull View andesBadgeDot) {
    this.rootView = rootView;
    this.andesBadgeDot = andesBadgeDot;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutBadgeDotBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the dot gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutBadgeDotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.andes_layout_badge_dot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressWarnings("ConstantConditions")
  @NonNull
  public static AndesLayoutBadgeDotBinding bind(@NonNull View rootView) {
    // A null root fails here, with the argument name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No cast, so any view type is accepted as the dot.
    return new AndesLayoutBadgeDotBinding(rootView, rootView);
  }
}
