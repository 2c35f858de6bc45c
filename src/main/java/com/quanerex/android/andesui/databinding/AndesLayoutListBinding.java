/*
 * Wraps the andes_layout_list layout and exposes its RecyclerView and its top ConstraintLayout.
 * inflate builds the view tree and passes the root to bind, which finds the list or throws an
 * exception naming the missing ID.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;

public final class AndesLayoutListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView andesList;

  @NonNull
  public final ConstraintLayout andesListContainer;

  /**
   * Only bind calls this, and only after the list is found, so each instance's NonNull fields
   * hold.
   */
  private AndesLayoutListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView andesList, @NonNull ConstraintLayout andesListContainer) {
    this.rootView = rootView;
    this.andesList = andesList;
    this.andesListContainer = andesListContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view, though parent still supplies
    // layout params. Attaching happens below only on request, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.andes_layout_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutListBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set, and the code after the block
    // reports that ID.
    missingId: {
      id = R.id.andes_list;
      RecyclerView andesList = ViewBindings.findChildViewById(rootView, id);
      if (andesList == null) {
        break missingId;
      }

      // The container is the root view itself, taken by cast rather than by lookup. This cast and
      // the one below throw ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout andesListContainer = (ConstraintLayout) rootView;

      return new AndesLayoutListBinding((ConstraintLayout) rootView, andesList,
          andesListContainer);
    }
    // If andes_list is absent, the message ends with a resource name of the form
    // package:id/andes_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
