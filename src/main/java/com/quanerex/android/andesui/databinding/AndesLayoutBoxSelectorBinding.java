/*
 * Ties the box selector layout's single RecyclerView to a field. inflate adds the layout's views
 * directly into a required parent and binds that parent as the root. bind alone works on any view
 * that contains a child with the recyclerView id; otherwise it throws a NullPointerException
 * naming that id.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;

public final class AndesLayoutBoxSelectorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private AndesLayoutBoxSelectorBinding(@NonNull View rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutBoxSelectorBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // The parent is required because it receives the inflated views and becomes the root that
    // getRoot returns.
    if (parent == null) {
      throw new NullPointerException("parent");
    };
		inflater.inflate(R.layout.andes_layout_box_selector, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutBoxSelectorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new AndesLayoutBoxSelectorBinding(rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
