/*
 * View binding for the security code layout. inflate adds the layout's views into the given
 * parent, then bind finds the required input among the parent's children and keeps the parent as
 * the root.
 */
package com.quanerex.android.secureinputs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.textfield.AndesTextfieldCode;
import com.quanerex.android.secureinputs.R;

/**
 * View binding for a merge layout: its views are inflated straight into the parent, which is the
 * root held here.
 */
public final class SecureInputsSecurityCodeInputAndesBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AndesTextfieldCode input;

  private SecureInputsSecurityCodeInputAndesBinding(@NonNull View rootView,
      @NonNull AndesTextfieldCode input) {
    this.rootView = rootView;
    this.input = input;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SecureInputsSecurityCodeInputAndesBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit check because @NonNull is not enforced at runtime for Java callers, and this layout
    // cannot be inflated without a parent to hold its views.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing a parent without attachToRoot attaches the inflated views directly to that parent.
    inflater.inflate(R.layout.secure_inputs_security_code_input_andes, parent);
    return bind(parent);
  }

  @NonNull
  public static SecureInputsSecurityCodeInputAndesBinding bind(@NonNull View rootView) {
    int id = R.id.input;
    // Searches only the children of rootView for the id and gives null when the layout lacks it.
    AndesTextfieldCode input = ViewBindings.findChildViewById(rootView, id);
    if (input == null) {
      // The message carries the full resource name of the missing id, so the failing layout is
      // easy to identify.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new SecureInputsSecurityCodeInputAndesBinding(rootView, input);
  }
}
