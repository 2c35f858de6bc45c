/*
 * Ties the checkbox layout to typed fields, under a ConstraintLayout root that is exposed again as
 * andesCheckboxContainer. The layout has nine children: a text view and, for each of a left and a
 * right side, a container frame, a checkbox frame, a highlight area frame and an icon. Both
 * inflate overloads create the root detached, attach it to the parent on request, and call bind.
 * bind casts the root first, then resolves the nine children by id in field order. It creates the
 * binding only when every child is found; otherwise it throws a NullPointerException naming the
 * first missing id.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesLayoutCheckboxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, so both references point to the one root view.
   */
  @NonNull
  public final ConstraintLayout andesCheckboxContainer;

  @NonNull
  public final AndesTextView checkboxText;

  @NonNull
  public final FrameLayout containerLeftCheckbox;

  @NonNull
  public final FrameLayout containerRightCheckbox;

  @NonNull
  public final FrameLayout leftCheckbox;

  @NonNull
  public final FrameLayout leftCheckboxHighlightArea;

  @NonNull
  public final ImageView leftCheckboxIcon;

  @NonNull
  public final FrameLayout rightCheckbox;

  @NonNull
  public final FrameLayout rightCheckboxHighlightArea;

  @NonNull
  public final ImageView rightCheckboxIcon;

  private AndesLayoutCheckboxBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout andesCheckboxContainer, @NonNull AndesTextView checkboxText,
      @NonNull FrameLayout containerLeftCheckbox, @NonNull FrameLayout containerRightCheckbox,
      @NonNull FrameLayout leftCheckbox, @NonNull FrameLayout leftCheckboxHighlightArea,
      @NonNull ImageView leftCheckboxIcon, @NonNull FrameLayout rightCheckbox,
      @NonNull FrameLayout rightCheckboxHighlightArea, @NonNull ImageView rightCheckboxIcon) {
    this.rootView = rootView;
    this.andesCheckboxContainer = andesCheckboxContainer;
    this.checkboxText = checkboxText;
    this.containerLeftCheckbox = containerLeftCheckbox;
    this.containerRightCheckbox = containerRightCheckbox;
    this.leftCheckbox = leftCheckbox;
    this.leftCheckboxHighlightArea = leftCheckboxHighlightArea;
    this.leftCheckboxIcon = leftCheckboxIcon;
    this.rightCheckbox = rightCheckbox;
    this.rightCheckboxHighlightArea = rightCheckboxHighlightArea;
    this.rightCheckboxIcon = rightCheckboxIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater has nothing to build layout params from, and the root stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent only supply layout params; when attachToParent is true, parent
    // must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.andes_layout_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutCheckboxBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any id is checked. In the carousel binding, by contrast, the
      // cast comes after two lookups.
      ConstraintLayout andesCheckboxContainer = (ConstraintLayout) rootView;

      id = R.id.checkboxText;
      AndesTextView checkboxText = ViewBindings.findChildViewById(rootView, id);
      if (checkboxText == null) {
        break missingId;
      }

      id = R.id.containerLeftCheckbox;
      FrameLayout containerLeftCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (containerLeftCheckbox == null) {
        break missingId;
      }

      id = R.id.containerRightCheckbox;
      FrameLayout containerRightCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (containerRightCheckbox == null) {
        break missingId;
      }

      id = R.id.leftCheckbox;
      FrameLayout leftCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (leftCheckbox == null) {
        break missingId;
      }

      id = R.id.leftCheckboxHighlightArea;
      FrameLayout leftCheckboxHighlightArea = ViewBindings.findChildViewById(rootView, id);
      if (leftCheckboxHighlightArea == null) {
        break missingId;
      }

      id = R.id.leftCheckboxIcon;
      ImageView leftCheckboxIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftCheckboxIcon == null) {
        break missingId;
      }

      id = R.id.rightCheckbox;
      FrameLayout rightCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (rightCheckbox == null) {
        break missingId;
      }

      id = R.id.rightCheckboxHighlightArea;
      FrameLayout rightCheckboxHighlightArea = ViewBindings.findChildViewById(rootView, id);
      if (rightCheckboxHighlightArea == null) {
        break missingId;
      }

      id = R.id.rightCheckboxIcon;
      ImageView rightCheckboxIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightCheckboxIcon == null) {
        break missingId;
      }

      // All nine lookups have succeeded at this point; rootView is cast again for the constructor,
      // giving the same object as andesCheckboxContainer.
      return new AndesLayoutCheckboxBinding((ConstraintLayout) rootView, andesCheckboxContainer,
          checkboxText, containerLeftCheckbox, containerRightCheckbox, leftCheckbox,
          leftCheckboxHighlightArea, leftCheckboxIcon, rightCheckbox, rightCheckboxHighlightArea,
          rightCheckboxIcon);
    }
    // Example: if the left side resolves fully but rightCheckbox is absent, id holds
    // rightCheckbox's id. rightCheckboxHighlightArea and rightCheckboxIcon are never searched, and
    // the message names only rightCheckbox.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
