/*
 * Binds the amount field layout to its currency symbol, edit text, helper icon, helper text,
 * resizable group and suffix text. inflate adds the layout's content to a required parent and
 * binds that parent, which becomes the root. bind checks the six children one by one and throws on
 * the first that is absent, so every field of a returned binding is set. The fields are public and
 * final, so callers read them straight off the binding.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.amountfield.utils.AndesAmountFieldEditText;
import com.quanerex.android.andesui.badge.AndesBadgeIconPill;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesLayoutAmountfieldBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AndesTextView amountFieldCurrencySymbol;

  @NonNull
  public final AndesAmountFieldEditText amountFieldEditText;

  @NonNull
  public final AndesBadgeIconPill amountFieldHelperIcon;

  @NonNull
  public final AndesTextView amountFieldHelperText;

  /**
   * A child ConstraintLayout found by id, not the root; the root stays whatever view was passed to
   * bind.
   */
  @NonNull
  public final ConstraintLayout amountFieldResizableGroup;

  @NonNull
  public final AndesTextView amountFieldSuffixText;

  private AndesLayoutAmountfieldBinding(@NonNull View rootView,
      @NonNull AndesTextView amountFieldCurrencySymbol,
      @NonNull AndesAmountFieldEditText amountFieldEditText,
      @NonNull AndesBadgeIconPill amountFieldHelperIcon,
      @NonNull AndesTextView amountFieldHelperText,
      @NonNull ConstraintLayout amountFieldResizableGroup,
      @NonNull AndesTextView amountFieldSuffixText) {
    this.rootView = rootView;
    this.amountFieldCurrencySymbol = amountFieldCurrencySymbol;
    this.amountFieldEditText = amountFieldEditText;
    this.amountFieldHelperIcon = amountFieldHelperIcon;
    this.amountFieldHelperText = amountFieldHelperText;
    this.amountFieldResizableGroup = amountFieldResizableGroup;
    this.amountFieldSuffixText = amountFieldSuffixText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutAmountfieldBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit check for Java callers that ignore the non-null mark; the message is just the
    // argument name.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches to parent, so parent ends up holding these views next to any children it already
    // had.
    inflater.inflate(R.layout.andes_layout_amountfield, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutAmountfieldBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup; after a break it names the missing view. For example, if
    // the edit text is absent, the message ends with id/amount_field_edit_text.
    int id;
    missingId: {
      id = R.id.amount_field_currency_symbol;
      AndesTextView amountFieldCurrencySymbol = ViewBindings.findChildViewById(rootView, id);
      if (amountFieldCurrencySymbol == null) {
        break missingId;
      }

      id = R.id.amount_field_edit_text;
      // Typed by its variable: a view with this id that is not the expected class throws
      // ClassCastException, not the missing-view error.
      AndesAmountFieldEditText amountFieldEditText = ViewBindings.findChildViewById(rootView, id);
      if (amountFieldEditText == null) {
        break missingId;
      }

      id = R.id.amount_field_helper_icon;
      AndesBadgeIconPill amountFieldHelperIcon = ViewBindings.findChildViewById(rootView, id);
      if (amountFieldHelperIcon == null) {
        break missingId;
      }

      id = R.id.amount_field_helper_text;
      AndesTextView amountFieldHelperText = ViewBindings.findChildViewById(rootView, id);
      if (amountFieldHelperText == null) {
        break missingId;
      }

      id = R.id.amount_field_resizable_group;
      ConstraintLayout amountFieldResizableGroup = ViewBindings.findChildViewById(rootView, id);
      if (amountFieldResizableGroup == null) {
        break missingId;
      }

      id = R.id.amount_field_suffix_text;
      AndesTextView amountFieldSuffixText = ViewBindings.findChildViewById(rootView, id);
      if (amountFieldSuffixText == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed.
      return new AndesLayoutAmountfieldBinding(rootView, amountFieldCurrencySymbol,
          amountFieldEditText, amountFieldHelperIcon, amountFieldHelperText,
          amountFieldResizableGroup, amountFieldSuffixText);
    }
    // Shared by every break, so when several views are absent, the lookup order decides which one
    // the message names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
