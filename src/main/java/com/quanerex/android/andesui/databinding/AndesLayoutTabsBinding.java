/*
 * Binds the tabs layout, whose ConstraintLayout root holds one required Material TabLayout.
 * inflate creates a standalone root and optionally adds it to a parent. bind looks up the tab
 * layout under that root and throws a NullPointerException with its resource name if it is absent.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.quanerex.android.andesui.R;

public final class AndesLayoutTabsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout andesTabsTabLayout;

  private AndesLayoutTabsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout andesTabsTabLayout) {
    this.rootView = rootView;
    this.andesTabsTabLayout = andesTabsTabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params here; the root is added afterwards, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.andes_layout_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutTabsBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in "id".
    int id;
    // A single lookup: the tab layout must be a descendant of rootView, since the search skips
    // rootView itself, and the root is cast only once it is found.
    missingId: {
      id = R.id.andes_tabs_tab_layout;
      TabLayout andesTabsTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (andesTabsTabLayout == null) {
        break missingId;
      }

      return new AndesLayoutTabsBinding((ConstraintLayout) rootView, andesTabsTabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
