/*
 * Exposes the eight views of the andes_layout_feedback_screen_header_congrats layout as typed,
 * non-null fields: a card, two constraint containers, an image frame and four AndesTextView text
 * slots. inflate requires a parent, adds the layout's views into it and calls bind with that
 * parent as the root. bind tries the ids one at a time in a fixed order and stops at the first
 * absent view, so the binding is constructed only when all eight are present. The private
 * constructor only copies references and performs no checks of its own.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesLayoutFeedbackScreenHeaderCongratsBinding implements ViewBinding {
  /**
   * The view given to bind; after inflate it is the caller's parent, which also holds any other
   * children parent already had.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout andesFeedbackscreenCongratsHeaderBodyContainer;

  @NonNull
  public final CardView andesFeedbackscreenCongratsHeaderCard;

  @NonNull
  public final ConstraintLayout andesFeedbackscreenCongratsHeaderContainer;

  @NonNull
  public final AndesTextView andesFeedbackscreenCongratsHeaderDescription;

  @NonNull
  public final AndesTextView andesFeedbackscreenCongratsHeaderHighlight;

  @NonNull
  public final FrameLayout andesFeedbackscreenCongratsHeaderImage;

  @NonNull
  public final AndesTextView andesFeedbackscreenCongratsHeaderOverline;

  @NonNull
  public final AndesTextView andesFeedbackscreenCongratsHeaderTitle;

  private AndesLayoutFeedbackScreenHeaderCongratsBinding(@NonNull View rootView,
      @NonNull ConstraintLayout andesFeedbackscreenCongratsHeaderBodyContainer,
      @NonNull CardView andesFeedbackscreenCongratsHeaderCard,
      @NonNull ConstraintLayout andesFeedbackscreenCongratsHeaderContainer,
      @NonNull AndesTextView andesFeedbackscreenCongratsHeaderDescription,
      @NonNull AndesTextView andesFeedbackscreenCongratsHeaderHighlight,
      @NonNull FrameLayout andesFeedbackscreenCongratsHeaderImage,
      @NonNull AndesTextView andesFeedbackscreenCongratsHeaderOverline,
      @NonNull AndesTextView andesFeedbackscreenCongratsHeaderTitle) {
    this.rootView = rootView;
    this.andesFeedbackscreenCongratsHeaderBodyContainer = andesFeedbackscreenCongratsHeaderBodyContainer;
    this.andesFeedbackscreenCongratsHeaderCard = andesFeedbackscreenCongratsHeaderCard;
    this.andesFeedbackscreenCongratsHeaderContainer = andesFeedbackscreenCongratsHeaderContainer;
    this.andesFeedbackscreenCongratsHeaderDescription = andesFeedbackscreenCongratsHeaderDescription;
    this.andesFeedbackscreenCongratsHeaderHighlight = andesFeedbackscreenCongratsHeaderHighlight;
    this.andesFeedbackscreenCongratsHeaderImage = andesFeedbackscreenCongratsHeaderImage;
    this.andesFeedbackscreenCongratsHeaderOverline = andesFeedbackscreenCongratsHeaderOverline;
    this.andesFeedbackscreenCongratsHeaderTitle = andesFeedbackscreenCongratsHeaderTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutFeedbackScreenHeaderCongratsBinding inflate(
      @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // A null parent is rejected here with the message "parent" before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing a non-null root attaches the inflated views to parent, so bind(parent) can find them
    // among parent's children.
    inflater.inflate(R.layout.andes_layout_feedback_screen_header_congrats, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutFeedbackScreenHeaderCongratsBinding bind(@NonNull View rootView) {
    int id;
    // Example: if the card is absent, the body container lookup succeeds, then id is set to
    // R.id.andes_feedbackscreen_congrats_header_card, that lookup returns null, and the break
    // skips the remaining six lookups, leaving that id for the message.
    missingId: {
      id = R.id.andes_feedbackscreen_congrats_header_body_container;
      // The lookup result is assigned to the declared type without an explicit cast, so a view
      // with this id but a different class fails with a ClassCastException instead of the
      // missing-view exception.
      ConstraintLayout andesFeedbackscreenCongratsHeaderBodyContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenCongratsHeaderBodyContainer == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_congrats_header_card;
      CardView andesFeedbackscreenCongratsHeaderCard = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenCongratsHeaderCard == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_congrats_header_container;
      ConstraintLayout andesFeedbackscreenCongratsHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenCongratsHeaderContainer == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_congrats_header_description;
      AndesTextView andesFeedbackscreenCongratsHeaderDescription = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenCongratsHeaderDescription == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_congrats_header_highlight;
      AndesTextView andesFeedbackscreenCongratsHeaderHighlight = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenCongratsHeaderHighlight == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_congrats_header_image;
      FrameLayout andesFeedbackscreenCongratsHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenCongratsHeaderImage == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_congrats_header_overline;
      AndesTextView andesFeedbackscreenCongratsHeaderOverline = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenCongratsHeaderOverline == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_congrats_header_title;
      AndesTextView andesFeedbackscreenCongratsHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenCongratsHeaderTitle == null) {
        break missingId;
      }

      // Reached only when all eight checks passed; the argument order must match the constructor's
      // parameter order, because several parameters share the same types.
      return new AndesLayoutFeedbackScreenHeaderCongratsBinding(rootView,
          andesFeedbackscreenCongratsHeaderBodyContainer, andesFeedbackscreenCongratsHeaderCard,
          andesFeedbackscreenCongratsHeaderContainer, andesFeedbackscreenCongratsHeaderDescription,
          andesFeedbackscreenCongratsHeaderHighlight, andesFeedbackscreenCongratsHeaderImage,
          andesFeedbackscreenCongratsHeaderOverline, andesFeedbackscreenCongratsHeaderTitle);
    }
    // The id left by the break is turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though nothing was dereferenced, so callers
    // cannot tell a missing view from other null failures by type alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
