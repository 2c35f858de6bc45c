/*
 * Wraps the root of andes_layout_month_item_datepicker2 as a LinearLayout and binds no child
 * views. Both inflate overloads inflate without attaching, add the result to the parent only when
 * asked, and pass it to bind.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quanerex.android.andesui.R;

public final class AndesLayoutMonthItemDatepicker2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private AndesLayoutMonthItemDatepicker2Binding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutMonthItemDatepicker2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutMonthItemDatepicker2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.andes_layout_month_item_datepicker2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutMonthItemDatepicker2Binding bind(@NonNull View rootView) {
    // The only check bind makes: with no children to look up, a null root is caught here, while a
    // root of another type fails at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AndesLayoutMonthItemDatepicker2Binding((LinearLayout) rootView);
  }
}
