/*
 * Binds the nested floating action button layout to its main button. inflate attaches the layout's
 * content to parent and then binds parent, so the binding's root is the caller's own ViewGroup.
 * bind throws NullPointerException naming the resource when the main button is not found under the
 * root.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.floatingactionbutton.AndesFloatingActionButton;

public final class AndesFloatingActionButtonNestedBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AndesFloatingActionButton andesFabMainNested;

  private AndesFloatingActionButtonNestedBinding(@NonNull View rootView,
      @NonNull AndesFloatingActionButton andesFabMainNested) {
    this.rootView = rootView;
    this.andesFabMainNested = andesFabMainNested;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesFloatingActionButtonNestedBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.andes_floating_action_button_nested, parent);
    // If parent already held a view with this same id before the inflate, the lookup in bind can
    // find that view first.
    return bind(parent);
  }

  @NonNull
  public static AndesFloatingActionButtonNestedBinding bind(@NonNull View rootView) {
    int id = R.id.andes_fab_main_nested;
    // The generic lookup takes its type from this variable; a view with this id but of another
    // class throws ClassCastException instead of returning null.
    AndesFloatingActionButton andesFabMainNested = ViewBindings.findChildViewById(rootView, id);
    if (andesFabMainNested == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new AndesFloatingActionButtonNestedBinding(rootView, andesFabMainNested);
  }
}
