/*
 * Binds the andes_layout_money_amount layout, whose top view must be a ConstraintLayout, exposing
 * that top view plus an image view and a text view found under it. Both inflate overloads inflate
 * without attaching, optionally add the result to a parent, then pass the inflated view to bind.
 * bind casts the root, looks up the two children in order and throws, naming the first one absent.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesLayoutMoneyAmountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, because bind casts the root itself rather than searching for it;
   * this field is public, while rootView is reached through getRoot.
   */
  @NonNull
  public final ConstraintLayout andesMoneyAmount;

  @NonNull
  public final AppCompatImageView moneyAmountIcon;

  @NonNull
  public final AndesTextView moneyAmountText;

  private AndesLayoutMoneyAmountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout andesMoneyAmount, @NonNull AppCompatImageView moneyAmountIcon,
      @NonNull AndesTextView moneyAmountText) {
    this.rootView = rootView;
    this.andesMoneyAmount = andesMoneyAmount;
    this.moneyAmountIcon = moneyAmountIcon;
    this.moneyAmountText = moneyAmountText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutMoneyAmountBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a parent and has nothing to
    // attach to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutMoneyAmountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the parent only supplies layout params; attaching is done
    // below, and attachToParent true with a null parent fails with a NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.andes_layout_money_amount, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutMoneyAmountBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the last id tried names the missing view.
    int id;
    missingId: {
      // A root that is not a ConstraintLayout throws ClassCastException here, before any child
      // lookup.
      ConstraintLayout andesMoneyAmount = (ConstraintLayout) rootView;

      id = R.id.money_amount_icon;
      AppCompatImageView moneyAmountIcon = ViewBindings.findChildViewById(rootView, id);
      if (moneyAmountIcon == null) {
        break missingId;
      }

      id = R.id.money_amount_text;
      AndesTextView moneyAmountText = ViewBindings.findChildViewById(rootView, id);
      if (moneyAmountText == null) {
        break missingId;
      }

      return new AndesLayoutMoneyAmountBinding((ConstraintLayout) rootView, andesMoneyAmount,
          moneyAmountIcon, moneyAmountText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
