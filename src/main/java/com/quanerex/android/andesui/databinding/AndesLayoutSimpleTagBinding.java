/*
 * Binds the simple tag layout, a ConstraintLayout root holding left and right content frames and a
 * text view. inflate builds a standalone root, optionally adds it to parent, and passes it to
 * bind. bind requires three children and reports the first missing id in a NullPointerException.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;

public final class AndesLayoutSimpleTagBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a child view: bind sets this to the root itself, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout andesTagContainer;

  @NonNull
  public final FrameLayout leftContent;

  @NonNull
  public final FrameLayout rightContent;

  @NonNull
  public final TextView simpleTagText;

  private AndesLayoutSimpleTagBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout andesTagContainer, @NonNull FrameLayout leftContent,
      @NonNull FrameLayout rightContent, @NonNull TextView simpleTagText) {
    this.rootView = rootView;
    this.andesTagContainer = andesTagContainer;
    this.leftContent = leftContent;
    this.rightContent = rightContent;
    this.simpleTagText = simpleTagText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutSimpleTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutSimpleTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the root pick up parent's layout params while the call
    // still returns the root, which is added separately only when asked.
    View root = inflater.inflate(R.layout.andes_layout_simple_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutSimpleTagBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in "id".
    int id;
    missingId: {
      // The container is the root cast, not a looked-up child; a root of another type throws
      // ClassCastException here, before any id is checked or recorded.
      ConstraintLayout andesTagContainer = (ConstraintLayout) rootView;

      id = R.id.leftContent;
      FrameLayout leftContent = ViewBindings.findChildViewById(rootView, id);
      if (leftContent == null) {
        break missingId;
      }

      id = R.id.rightContent;
      FrameLayout rightContent = ViewBindings.findChildViewById(rootView, id);
      if (rightContent == null) {
        break missingId;
      }

      id = R.id.simpleTagText;
      TextView simpleTagText = ViewBindings.findChildViewById(rootView, id);
      if (simpleTagText == null) {
        break missingId;
      }

      return new AndesLayoutSimpleTagBinding((ConstraintLayout) rootView, andesTagContainer,
          leftContent, rightContent, simpleTagText);
    }
    // Only a break reaches this line, so id names the first of the three children that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
