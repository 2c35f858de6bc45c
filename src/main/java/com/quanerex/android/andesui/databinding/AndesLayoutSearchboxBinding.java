/*
 * Binds the search box layout to typed view references. inflate adds the layout's views directly
 * into the caller's parent. bind then looks up six required children below that parent by id. It
 * either returns a binding holding them all or throws a NullPointerException naming the first id
 * it could not find. The parent passed in becomes the binding's root.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.dropdown.AndesDropdownStandalone;

public final class AndesLayoutSearchboxBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView andesSearchboxClose;

  @NonNull
  public final AndesDropdownStandalone andesSearchboxDropdownAlone;

  @NonNull
  public final EditText andesSearchboxEdittext;

  @NonNull
  public final ImageView andesSearchboxIcon;

  @NonNull
  public final View itemDivider;

  @NonNull
  public final ConstraintLayout searchboxContainer;

  private AndesLayoutSearchboxBinding(@NonNull View rootView,
      @NonNull ImageView andesSearchboxClose,
      @NonNull AndesDropdownStandalone andesSearchboxDropdownAlone,
      @NonNull EditText andesSearchboxEdittext, @NonNull ImageView andesSearchboxIcon,
      @NonNull View itemDivider, @NonNull ConstraintLayout searchboxContainer) {
    this.rootView = rootView;
    this.andesSearchboxClose = andesSearchboxClose;
    this.andesSearchboxDropdownAlone = andesSearchboxDropdownAlone;
    this.andesSearchboxEdittext = andesSearchboxEdittext;
    this.andesSearchboxIcon = andesSearchboxIcon;
    this.itemDivider = itemDivider;
    this.searchboxContainer = searchboxContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutSearchboxBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced at runtime, so a Java caller passing null fails here with the
    // message parent rather than inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent and no attach flag, the inflater adds the views to parent, so they
    // are already its children when bind searches it.
    inflater.inflate(R.layout.andes_layout_searchbox, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutSearchboxBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in "id".
    int id;
    // Each lookup ends the block at the first miss, so the return is reached only when all six
    // were found. For example, with both the edit text and the icon absent, the error names the
    // edit text id and the icon is never checked.
    missingId: {
      id = R.id.andes_searchbox_close;
      ImageView andesSearchboxClose = ViewBindings.findChildViewById(rootView, id);
      if (andesSearchboxClose == null) {
        break missingId;
      }

      id = R.id.andes_searchbox_dropdownAlone;
      AndesDropdownStandalone andesSearchboxDropdownAlone = ViewBindings.findChildViewById(rootView, id);
      if (andesSearchboxDropdownAlone == null) {
        break missingId;
      }

      id = R.id.andes_searchbox_edittext;
      EditText andesSearchboxEdittext = ViewBindings.findChildViewById(rootView, id);
      if (andesSearchboxEdittext == null) {
        break missingId;
      }

      id = R.id.andes_searchbox_icon;
      ImageView andesSearchboxIcon = ViewBindings.findChildViewById(rootView, id);
      if (andesSearchboxIcon == null) {
        break missingId;
      }

      id = R.id.item_divider;
      View itemDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemDivider == null) {
        break missingId;
      }

      id = R.id.searchbox_container;
      ConstraintLayout searchboxContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchboxContainer == null) {
        break missingId;
      }

      return new AndesLayoutSearchboxBinding(rootView, andesSearchboxClose,
          andesSearchboxDropdownAlone, andesSearchboxEdittext, andesSearchboxIcon, itemDivider,
          searchboxContainer);
    }
    // Turns the numeric id into its readable resource name, in package:type/entry form, so the
    // exception message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
