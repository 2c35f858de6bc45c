/*
 * Binds the first datepicker layout: a platform CalendarView and an AndesButton for confirming a
 * date, under a ConstraintLayout root that also serves as andesDatepickerContainer. inflate builds
 * the tree, attaches it only on request and passes it to bind. bind requires both children and
 * throws, naming the first one missing.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.button.AndesButton;

public final class AndesLayoutDatepickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AndesButton andesBtnSelectDate;

  @NonNull
  public final ConstraintLayout andesDatepickerContainer;

  @NonNull
  public final CalendarView calendarView;

  private AndesLayoutDatepickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AndesButton andesBtnSelectDate,
      @NonNull ConstraintLayout andesDatepickerContainer, @NonNull CalendarView calendarView) {
    this.rootView = rootView;
    this.andesBtnSelectDate = andesBtnSelectDate;
    this.andesDatepickerContainer = andesDatepickerContainer;
    this.calendarView = calendarView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutDatepickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutDatepickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false resolves layout params but returns the layout
    // root, which is what bind needs.
    View root = inflater.inflate(R.layout.andes_layout_datepicker, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutDatepickerBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
          // The button is checked first, so a tree missing both children reports
          // andesBtnSelectDate.
          id = R.id.andesBtnSelectDate;
          AndesButton andesBtnSelectDate = ViewBindings.findChildViewById(rootView, id);
          if (andesBtnSelectDate == null) {
              break missingId;
          }
          // The cast sits between the two lookups. A tree whose root is not a ConstraintLayout but
          // which lacks the button reports the missing ID. A tree that has the button throws
          // ClassCastException here instead.
          ConstraintLayout andesDatepickerContainer = (ConstraintLayout) rootView;

          id = R.id.calendarView;
          CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
          if (calendarView == null) {
              break missingId;
          }
          return new AndesLayoutDatepickerBinding((ConstraintLayout) rootView, andesBtnSelectDate,
              andesDatepickerContainer, calendarView);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
