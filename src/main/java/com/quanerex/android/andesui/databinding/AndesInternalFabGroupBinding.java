/*
 * Binds the internal floating action button group layout to its container, the layout that holds
 * the items and the collapsed nested button. inflate attaches the layout's content to a required
 * parent and binds that parent, so the root is the caller's ViewGroup. bind tries the three
 * children in order and throws at the first one it cannot find, naming it by resource name.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.floatingactionbutton.AndesFloatingActionButton;

public final class AndesInternalFabGroupBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout andesFabContainer;

  @NonNull
  public final LinearLayout andesFabItemsContainer;

  /**
   * Found under the root by id, like the other two child views.
   */
  @NonNull
  public final AndesFloatingActionButton andesFabNestedCollapsed;

  private AndesInternalFabGroupBinding(@NonNull View rootView,
      @NonNull ConstraintLayout andesFabContainer, @NonNull LinearLayout andesFabItemsContainer,
      @NonNull AndesFloatingActionButton andesFabNestedCollapsed) {
    this.rootView = rootView;
    this.andesFabContainer = andesFabContainer;
    this.andesFabItemsContainer = andesFabItemsContainer;
    this.andesFabNestedCollapsed = andesFabNestedCollapsed;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesInternalFabGroupBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails with the argument name before inflation, so nothing is attached when parent is null.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaching here means bind searches parent's children; the inflated views are not returned
    // separately.
    inflater.inflate(R.layout.andes_internal_fab_group, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesInternalFabGroupBinding bind(@NonNull View rootView) {
    int id;
    // Each break jumps past the return to the error lines, with id still holding the lookup that
    // failed.
    missingId: {
      id = R.id.andes_fab_container;
      ConstraintLayout andesFabContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesFabContainer == null) {
        break missingId;
      }

      id = R.id.andes_fab_items_container;
      LinearLayout andesFabItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesFabItemsContainer == null) {
        break missingId;
      }

      id = R.id.andes_fab_nested_collapsed;
      AndesFloatingActionButton andesFabNestedCollapsed = ViewBindings.findChildViewById(rootView, id);
      if (andesFabNestedCollapsed == null) {
        break missingId;
      }

      // The root is kept as a plain View with no cast, so the parent may be any ViewGroup.
      return new AndesInternalFabGroupBinding(rootView, andesFabContainer, andesFabItemsContainer,
          andesFabNestedCollapsed);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
