/*
 * Binds a layout whose root is itself an AndesBoxSelectorItem and which has no required children.
 * inflate creates the root and optionally adds it to a parent, and bind wraps it. Both fields
 * refer to that same root view.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.boxselector.AndesBoxSelectorItem;

public final class AndesLayoutTestBoxSelectorBinding implements ViewBinding {
  @NonNull
  private final AndesBoxSelectorItem rootView;

  @NonNull
  public final AndesBoxSelectorItem boxSelectorItem;

  private AndesLayoutTestBoxSelectorBinding(@NonNull AndesBoxSelectorItem rootView,
      @NonNull AndesBoxSelectorItem boxSelectorItem) {
    this.rootView = rootView;
    this.boxSelectorItem = boxSelectorItem;
  }

  @Override
  @NonNull
  public AndesBoxSelectorItem getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutTestBoxSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutTestBoxSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.andes_layout_test_box_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutTestBoxSelectorBinding bind(@NonNull View rootView) {
    // With no child lookup that could fail, this explicit check is what rejects a null root, with
    // the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root doubles as the box selector item; a root of any other type throws
    // ClassCastException here.
    AndesBoxSelectorItem boxSelectorItem = (AndesBoxSelectorItem) rootView;

    return new AndesLayoutTestBoxSelectorBinding((AndesBoxSelectorItem) rootView, boxSelectorItem);
  }
}
