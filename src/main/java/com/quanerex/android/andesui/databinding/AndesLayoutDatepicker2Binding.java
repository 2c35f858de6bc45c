/*
 * Gives typed access to the second datepicker's views: a month selector header with previous and
 * next buttons, an icon and the month-year text, plus a week-day row, a month grid, a divider and
 * two RecyclerViews. The layout root must be a ConstraintLayout, and it is exposed both by getRoot
 * and as andesDatepicker2Container. inflate creates the tree, adds it to a parent only on request
 * and hands it to bind. bind resolves each child ID in turn and throws, naming the first ID it
 * cannot find. Callers then work through the public fields; the binding keeps no other state.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesLayoutDatepicker2Binding implements ViewBinding {
  /**
   * Same object as andesDatepicker2Container; getRoot returns it typed as ConstraintLayout, so
   * callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout andesDatepicker2Container;

  @NonNull
  public final ConstraintLayout andesMonthSelector;

  @NonNull
  public final View datepickerItemDivider;

  @NonNull
  public final LinearLayout linearWeekDays;

  @NonNull
  public final GridLayout monthGrid;

  @NonNull
  public final ImageView monthSelectorIcon;

  @NonNull
  public final AndesTextView monthYearText;

  @NonNull
  public final ImageView nextMonthButton;

  @NonNull
  public final ImageView prevMonthButton;

  @NonNull
  public final RecyclerView recyclerCalendarMonths;

  @NonNull
  public final RecyclerView recyclerGridMonths;

  private AndesLayoutDatepicker2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout andesDatepicker2Container,
      @NonNull ConstraintLayout andesMonthSelector, @NonNull View datepickerItemDivider,
      @NonNull LinearLayout linearWeekDays, @NonNull GridLayout monthGrid,
      @NonNull ImageView monthSelectorIcon, @NonNull AndesTextView monthYearText,
      @NonNull ImageView nextMonthButton, @NonNull ImageView prevMonthButton,
      @NonNull RecyclerView recyclerCalendarMonths, @NonNull RecyclerView recyclerGridMonths) {
    this.rootView = rootView;
    this.andesDatepicker2Container = andesDatepicker2Container;
    this.andesMonthSelector = andesMonthSelector;
    this.datepickerItemDivider = datepickerItemDivider;
    this.linearWeekDays = linearWeekDays;
    this.monthGrid = monthGrid;
    this.monthSelectorIcon = monthSelectorIcon;
    this.monthYearText = monthYearText;
    this.nextMonthButton = nextMonthButton;
    this.prevMonthButton = prevMonthButton;
    this.recyclerCalendarMonths = recyclerCalendarMonths;
    this.recyclerGridMonths = recyclerGridMonths;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutDatepicker2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not turned into layout params until some
    // container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutDatepicker2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so that the root's layout attributes are resolved against it.
    // Attaching stays false here and is done by addView below, so inflate returns the layout root
    // rather than the parent.
    View root = inflater.inflate(R.layout.andes_layout_datepicker2, parent, false);
    // Passing true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutDatepicker2Binding bind(@NonNull View rootView) {
      int id;
      missingId: {
          // The container is the root itself, and the child lookups below never match rootView, so
          // it is taken by cast. A root of another type fails here with ClassCastException before
          // any lookup runs.
          ConstraintLayout andesDatepicker2Container = (ConstraintLayout) rootView;

          // Each step stores the ID before looking it up, so a break out of the block can report
          // it. When several views are missing, only the first in this sequence is named.
          id = R.id.andesMonthSelector;
          ConstraintLayout andesMonthSelector = ViewBindings.findChildViewById(rootView, id);
          if (andesMonthSelector == null) {
              break missingId;
          }
          id = R.id.datepicker_item_divider;
          // The declared type is plain View, so any view carrying this ID is accepted as the
          // divider.
          View datepickerItemDivider = ViewBindings.findChildViewById(rootView, id);
          if (datepickerItemDivider == null) {
              break missingId;
          }
          id = R.id.linear_week_days;
          LinearLayout linearWeekDays = ViewBindings.findChildViewById(rootView, id);
          if (linearWeekDays == null) {
              break missingId;
          }
          id = R.id.monthGrid;
          GridLayout monthGrid = ViewBindings.findChildViewById(rootView, id);
          if (monthGrid == null) {
              break missingId;
          }
          id = R.id.monthSelectorIcon;
          ImageView monthSelectorIcon = ViewBindings.findChildViewById(rootView, id);
          if (monthSelectorIcon == null) {
              break missingId;
          }
          id = R.id.monthYearText;
          // The lookup's generic result is cast to AndesTextView on assignment, so a view of
          // another type with this ID fails with ClassCastException instead of the missing-ID
          // error.
          AndesTextView monthYearText = ViewBindings.findChildViewById(rootView, id);
          if (monthYearText == null) {
              break missingId;
          }
          id = R.id.nextMonthButton;
          ImageView nextMonthButton = ViewBindings.findChildViewById(rootView, id);
          if (nextMonthButton == null) {
              break missingId;
          }
          id = R.id.prevMonthButton;
          ImageView prevMonthButton = ViewBindings.findChildViewById(rootView, id);
          if (prevMonthButton == null) {
              break missingId;
          }
          id = R.id.recycler_calendar_months;
          RecyclerView recyclerCalendarMonths = ViewBindings.findChildViewById(rootView, id);
          if (recyclerCalendarMonths == null) {
              break missingId;
          }
          id = R.id.recycler_grid_months;
          RecyclerView recyclerGridMonths = ViewBindings.findChildViewById(rootView, id);
          if (recyclerGridMonths == null) {
              break missingId;
          }
          // rootView is cast again for the root field; both fields end up referring to the same
          // ConstraintLayout.
          return new AndesLayoutDatepicker2Binding((ConstraintLayout) rootView,
              andesDatepicker2Container, andesMonthSelector, datepickerItemDivider,
              linearWeekDays, monthGrid, monthSelectorIcon, monthYearText, nextMonthButton,
              prevMonthButton, recyclerCalendarMonths, recyclerGridMonths);
      }
      // Reached only through a break. For example, with no recycler_grid_months child, the message
      // ends in id/recycler_grid_months.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
