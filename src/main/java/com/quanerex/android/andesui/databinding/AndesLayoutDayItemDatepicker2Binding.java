/*
 * Wraps the day item layout of the second datepicker, whose only view is its GridLayout root, so
 * the binding holds that one view under two names.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quanerex.android.andesui.R;

public final class AndesLayoutDayItemDatepicker2Binding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final GridLayout andesGridDay;

  private AndesLayoutDayItemDatepicker2Binding(@NonNull GridLayout rootView,
      @NonNull GridLayout andesGridDay) {
    this.rootView = rootView;
    this.andesGridDay = andesGridDay;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutDayItemDatepicker2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutDayItemDatepicker2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.andes_layout_day_item_datepicker2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutDayItemDatepicker2Binding bind(@NonNull View rootView) {
    // With no child lookups that could fail, this is the only guard. A null rootView throws an
    // exception naming the argument, because a cast of null would otherwise succeed silently.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a GridLayout fails here with ClassCastException. andesGridDay and
    // rootView are the same object.
    GridLayout andesGridDay = (GridLayout) rootView;
    return new AndesLayoutDayItemDatepicker2Binding((GridLayout) rootView, andesGridDay);
  }
}
