/*
 * Collects the ten views of the andes_layout_feedback_screen_header_simple layout into typed,
 * final fields. These include an error-code image with its container and text, a card, an image
 * frame, four AndesTextView slots and a ConstraintLayout Guideline. inflate requires a parent,
 * attaches the layout's views to it and binds that parent. bind looks up each id in declaration
 * order and builds the binding only if all ten are found; otherwise it throws naming the first
 * missing id.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesLayoutFeedbackScreenHeaderSimpleBinding implements ViewBinding {
  /**
   * Whatever view bind received; after inflate it is the parent, not a view created from this
   * layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView andesErrorCodeImage;

  @NonNull
  public final ConstraintLayout andesFeedbackscreenContainerErrorCode;

  @NonNull
  public final CardView andesFeedbackscreenHeaderCard;

  @NonNull
  public final AndesTextView andesFeedbackscreenHeaderDescription;

  @NonNull
  public final AndesTextView andesFeedbackscreenHeaderErrorCode;

  @NonNull
  public final AndesTextView andesFeedbackscreenHeaderHighlight;

  @NonNull
  public final FrameLayout andesFeedbackscreenHeaderImage;

  @NonNull
  public final AndesTextView andesFeedbackscreenHeaderOverline;

  @NonNull
  public final AndesTextView andesFeedbackscreenHeaderTitle;

  /**
   * A Guideline is a ConstraintLayout positioning helper, yet bind still requires it to be found,
   * so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline andesHeaderCardGuideline;

  /**
   * Private, so bind is the only way to obtain an instance, and bind calls this only after all ten
   * views are found.
   */
  private AndesLayoutFeedbackScreenHeaderSimpleBinding(@NonNull View rootView,
      @NonNull ImageView andesErrorCodeImage,
      @NonNull ConstraintLayout andesFeedbackscreenContainerErrorCode,
      @NonNull CardView andesFeedbackscreenHeaderCard,
      @NonNull AndesTextView andesFeedbackscreenHeaderDescription,
      @NonNull AndesTextView andesFeedbackscreenHeaderErrorCode,
      @NonNull AndesTextView andesFeedbackscreenHeaderHighlight,
      @NonNull FrameLayout andesFeedbackscreenHeaderImage,
      @NonNull AndesTextView andesFeedbackscreenHeaderOverline,
      @NonNull AndesTextView andesFeedbackscreenHeaderTitle,
      @NonNull Guideline andesHeaderCardGuideline) {
    this.rootView = rootView;
    this.andesErrorCodeImage = andesErrorCodeImage;
    this.andesFeedbackscreenContainerErrorCode = andesFeedbackscreenContainerErrorCode;
    this.andesFeedbackscreenHeaderCard = andesFeedbackscreenHeaderCard;
    this.andesFeedbackscreenHeaderDescription = andesFeedbackscreenHeaderDescription;
    this.andesFeedbackscreenHeaderErrorCode = andesFeedbackscreenHeaderErrorCode;
    this.andesFeedbackscreenHeaderHighlight = andesFeedbackscreenHeaderHighlight;
    this.andesFeedbackscreenHeaderImage = andesFeedbackscreenHeaderImage;
    this.andesFeedbackscreenHeaderOverline = andesFeedbackscreenHeaderOverline;
    this.andesFeedbackscreenHeaderTitle = andesFeedbackscreenHeaderTitle;
    this.andesHeaderCardGuideline = andesHeaderCardGuideline;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the view passed to bind, which after inflate is the caller's own parent rather than
    // a separate layout root.
    return rootView;
  }

  @NonNull
  public static AndesLayoutFeedbackScreenHeaderSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent with the message "parent" before LayoutInflater is called.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the new views to parent, so they
    // become findable from parent in bind.
    inflater.inflate(R.layout.andes_layout_feedback_screen_header_simple, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutFeedbackScreenHeaderSimpleBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the id whose
    // lookup failed and can be used in the error message.
    int id;
    // Ten lookups in declaration order; for example, if the header title and the guideline are
    // both missing, the first eight pass, the title check breaks, and the message names
    // R.id.andes_feedbackscreen_header_title only.
    missingId: {
      id = R.id.andes_error_code_image;
      // If rootView is not a ViewGroup, findChildViewById finds nothing, so this first check fails
      // and the message names R.id.andes_error_code_image.
      ImageView andesErrorCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (andesErrorCodeImage == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_container_error_code;
      ConstraintLayout andesFeedbackscreenContainerErrorCode = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenContainerErrorCode == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_header_card;
      CardView andesFeedbackscreenHeaderCard = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenHeaderCard == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_header_description;
      AndesTextView andesFeedbackscreenHeaderDescription = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenHeaderDescription == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_header_error_code;
      AndesTextView andesFeedbackscreenHeaderErrorCode = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenHeaderErrorCode == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_header_highlight;
      AndesTextView andesFeedbackscreenHeaderHighlight = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenHeaderHighlight == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_header_image;
      FrameLayout andesFeedbackscreenHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenHeaderImage == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_header_overline;
      AndesTextView andesFeedbackscreenHeaderOverline = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenHeaderOverline == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_header_title;
      AndesTextView andesFeedbackscreenHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenHeaderTitle == null) {
        break missingId;
      }

      id = R.id.andes_header_card_guideline;
      Guideline andesHeaderCardGuideline = ViewBindings.findChildViewById(rootView, id);
      if (andesHeaderCardGuideline == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the argument order must match the constructor's
      // parameters, since many of them are AndesTextView.
      return new AndesLayoutFeedbackScreenHeaderSimpleBinding(rootView, andesErrorCodeImage,
          andesFeedbackscreenContainerErrorCode, andesFeedbackscreenHeaderCard,
          andesFeedbackscreenHeaderDescription, andesFeedbackscreenHeaderErrorCode,
          andesFeedbackscreenHeaderHighlight, andesFeedbackscreenHeaderImage,
          andesFeedbackscreenHeaderOverline, andesFeedbackscreenHeaderTitle,
          andesHeaderCardGuideline);
    }
    // getResourceName maps the failing id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
