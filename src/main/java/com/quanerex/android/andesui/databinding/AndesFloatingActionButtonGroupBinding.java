/*
 * Binds the floating action button group layout to its row of buttons. inflate adds the layout to
 * the caller's parent and binds that parent, so the parent is the root. bind fails at once, naming
 * the resource, when the buttons container is absent.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;

public final class AndesFloatingActionButtonGroupBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayoutCompat linearButtons;

  private AndesFloatingActionButtonGroupBinding(@NonNull View rootView,
      @NonNull LinearLayoutCompat linearButtons) {
    this.rootView = rootView;
    this.linearButtons = linearButtons;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesFloatingActionButtonGroupBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects null up front with the argument name, before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.andes_floating_action_button_group, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesFloatingActionButtonGroupBinding bind(@NonNull View rootView) {
    // With only one required view, the lookup and the error path sit inline instead of in a
    // labelled block.
    int id = R.id.linear_buttons;
    LinearLayoutCompat linearButtons = ViewBindings.findChildViewById(rootView, id);
    if (linearButtons == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new AndesFloatingActionButtonGroupBinding(rootView, linearButtons);
  }
}
