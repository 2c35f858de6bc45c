/*
 * Binds the three child views of andes_layout_money_amount_combo, two AndesMoneyAmount views and
 * one AndesMoneyAmountDiscount, to final fields. The single inflate overload adds the layout's
 * views directly into a required parent and binds that parent, so the parent becomes the root.
 * bind looks up the three ids in order and throws on the first one absent.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.moneyamount.AndesMoneyAmount;
import com.quanerex.android.andesui.moneyamount.AndesMoneyAmountDiscount;

public final class AndesLayoutMoneyAmountComboBinding implements ViewBinding {
  /**
   * Holds the caller's parent when the binding was made by inflate, so getRoot returns a view that
   * also contains whatever else the parent holds.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AndesMoneyAmount andesMoneyAmountComboAmount;

  @NonNull
  public final AndesMoneyAmount andesMoneyAmountComboPreviousAmount;

  @NonNull
  public final AndesMoneyAmountDiscount andesMoneyAmountDiscount;

  private AndesLayoutMoneyAmountComboBinding(@NonNull View rootView,
      @NonNull AndesMoneyAmount andesMoneyAmountComboAmount,
      @NonNull AndesMoneyAmount andesMoneyAmountComboPreviousAmount,
      @NonNull AndesMoneyAmountDiscount andesMoneyAmountDiscount) {
    this.rootView = rootView;
    this.andesMoneyAmountComboAmount = andesMoneyAmountComboAmount;
    this.andesMoneyAmountComboPreviousAmount = andesMoneyAmountComboPreviousAmount;
    this.andesMoneyAmountDiscount = andesMoneyAmountDiscount;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutMoneyAmountComboBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      // A null parent is rejected up front because there is no separate root; inflation goes
      // straight into the parent.
      throw new NullPointerException("parent");
    }
    // With a non-null parent this inflate overload attaches the inflated views and returns the
    // parent, so its result is not kept.
    inflater.inflate(R.layout.andes_layout_money_amount_combo, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutMoneyAmountComboBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the last id tried names the missing view.
    int id;
    missingId: {
      id = R.id.andes_money_amount_combo_amount;
      AndesMoneyAmount andesMoneyAmountComboAmount = ViewBindings.findChildViewById(rootView, id);
      if (andesMoneyAmountComboAmount == null) {
        break missingId;
      }

      // Two fields share the AndesMoneyAmount type, so only the ids tell them apart; swapping the
      // two ids in the layout would still bind without any error.
      id = R.id.andes_money_amount_combo_previous_amount;
      AndesMoneyAmount andesMoneyAmountComboPreviousAmount = ViewBindings.findChildViewById(rootView, id);
      if (andesMoneyAmountComboPreviousAmount == null) {
        break missingId;
      }

      id = R.id.andes_money_amount_discount;
      AndesMoneyAmountDiscount andesMoneyAmountDiscount = ViewBindings.findChildViewById(rootView, id);
      if (andesMoneyAmountDiscount == null) {
        break missingId;
      }

      return new AndesLayoutMoneyAmountComboBinding(rootView, andesMoneyAmountComboAmount,
          andesMoneyAmountComboPreviousAmount, andesMoneyAmountDiscount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
