/*
 * Binds the andes_layout_test_segmented_control layout, a ConstraintLayout root holding one
 * AndesSegmentedControl, to a typed object. inflate creates the view tree and passes it to bind.
 * bind finds the control by ID and throws with its resource name if it is absent, so segmentedXml
 * is set on every built instance.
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

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.segmentedcontrol.AndesSegmentedControl;

public final class AndesLayoutTestSegmentedControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AndesSegmentedControl segmentedXml;

  private AndesLayoutTestSegmentedControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull AndesSegmentedControl segmentedXml) {
    this.rootView = rootView;
    this.segmentedXml = segmentedXml;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutTestSegmentedControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutTestSegmentedControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout parameters; the optional attach below requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.andes_layout_test_segmented_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutTestSegmentedControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only one lookup exists, so a break always leaves id equal to segmented_xml.
    missingId: {
      id = R.id.segmented_xml;
      AndesSegmentedControl segmentedXml = ViewBindings.findChildViewById(rootView, id);
      if (segmentedXml == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the given root is not a ConstraintLayout.
      return new AndesLayoutTestSegmentedControlBinding((ConstraintLayout) rootView, segmentedXml);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
