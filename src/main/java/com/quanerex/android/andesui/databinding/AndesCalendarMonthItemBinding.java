/*
 * Wraps the calendar month item layout, whose root is itself the RecyclerView, so binding needs no
 * child lookup; inflate builds the view and bind only checks it for null and casts it.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quanerex.android.andesui.R;

public final class AndesCalendarMonthItemBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerCalendarMonth;

  private AndesCalendarMonthItemBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerCalendarMonth) {
    this.rootView = rootView;
    this.recyclerCalendarMonth = recyclerCalendarMonth;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesCalendarMonthItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesCalendarMonthItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params here; the add happens below, only when attachToParent is
    // true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.andes_calendar_month_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressWarnings("ConstantConditions")
  @NonNull
  public static AndesCalendarMonthItemBinding bind(@NonNull View rootView) {
    // Rejects null even though the parameter is marked non-null, because Java callers can still
    // pass it; the message is the argument name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root and recyclerCalendarMonth are one object, and a root of any other type throws
    // ClassCastException at this cast.
    RecyclerView recyclerCalendarMonth = (RecyclerView) rootView;

    return new AndesCalendarMonthItemBinding((RecyclerView) rootView, recyclerCalendarMonth);
  }
}
