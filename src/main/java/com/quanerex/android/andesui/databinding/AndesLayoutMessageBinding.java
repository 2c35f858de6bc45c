/*
 * Binds the views of the andes_layout_message layout to typed, final fields, so callers reach them
 * without repeated id lookups. inflate adds the layout's views directly into a required parent and
 * then hands that parent to bind, so the parent itself becomes the binding's root. bind searches
 * under the root for twenty-four ids in a fixed order. It either builds an instance holding every
 * view or throws, naming the first id it could not find. getRoot returns the same view that bind
 * received.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;

/**
 * The only way to get an instance is bind, called directly or through inflate, so every field is
 * filled before any caller sees the object.
 */
public final class AndesLayoutMessageBinding implements ViewBinding {
  /**
   * The view bind was given: for instances made by inflate this is the caller's parent, not a view
   * from the layout, so detaching or restyling it acts on the parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout andesBadgeContainer;

  @NonNull
  public final AndesTextView andesBody;

  /**
   * Guideline and Barrier fields are ConstraintLayout helpers that draw nothing; binding them lets
   * code read or move the lines other views are constrained to.
   */
  @NonNull
  public final Guideline andesBottomGuideline;

  @NonNull
  public final LinearLayout andesBulletContainer;

  @NonNull
  public final SimpleDraweeView andesDismissable;

  @NonNull
  public final Guideline andesDismissableleftGuideline;

  @NonNull
  public final Guideline andesDismissablerightGuideline;

  @NonNull
  public final Guideline andesLefticonGuideline;

  /**
   * Spelled with three t's, matching the id bind reads for it, so a search for the two-t spelling
   * finds neither the field nor the id.
   */
  @NonNull
  public final Guideline andesLefticonGuidelineBotttom;

  @NonNull
  public final Guideline andesLinkActionBottomGuideline;

  @NonNull
  public final FrameLayout andesLinkActionContainer;

  /**
   * A Barrier takes its position from the views it references, so its position is only meaningful
   * after a layout pass has run.
   */
  @NonNull
  public final Barrier andesMessageBarrierBottom;

  @NonNull
  public final Barrier andesMessageBarrierTop;

  @NonNull
  public final Barrier andesMessageBarrierVertical;

  /**
   * Looked up by id under the root rather than taken from the root itself, unlike the money amount
   * and radio button bindings, which cast their root directly.
   */
  @NonNull
  public final ConstraintLayout andesMessageContainer;

  /**
   * Bound as a plain View because the lookup asks for no narrower type.
   */
  @NonNull
  public final View andesPipe;

  @NonNull
  public final FrameLayout andesPrimaryActionContainer;

  @NonNull
  public final Guideline andesRighticonGuideline;

  @NonNull
  public final Guideline andesRighticonGuidelineBottom;

  @NonNull
  public final FrameLayout andesSecondaryActionContainer;

  @NonNull
  public final FrameLayout andesThumbnailBadgeContainer;

  @NonNull
  public final FrameLayout andesThumbnailContainer;

  @NonNull
  public final AndesTextView andesTitle;

  @NonNull
  public final Guideline andesTopGuideline;

  private AndesLayoutMessageBinding(@NonNull View rootView,
      @NonNull FrameLayout andesBadgeContainer, @NonNull AndesTextView andesBody,
      @NonNull Guideline andesBottomGuideline, @NonNull LinearLayout andesBulletContainer,
      @NonNull SimpleDraweeView andesDismissable,
      @NonNull Guideline andesDismissableleftGuideline,
      @NonNull Guideline andesDismissablerightGuideline,
      @NonNull Guideline andesLefticonGuideline,
      @NonNull Guideline andesLefticonGuidelineBotttom,
      @NonNull Guideline andesLinkActionBottomGuideline,
      @NonNull FrameLayout andesLinkActionContainer,
      @NonNull Barrier andesMessageBarrierBottom, @NonNull Barrier andesMessageBarrierTop,
      @NonNull Barrier andesMessageBarrierVertical,
      @NonNull ConstraintLayout andesMessageContainer, @NonNull View andesPipe,
      @NonNull FrameLayout andesPrimaryActionContainer,
      @NonNull Guideline andesRighticonGuideline,
      @NonNull Guideline andesRighticonGuidelineBottom,
      @NonNull FrameLayout andesSecondaryActionContainer,
      @NonNull FrameLayout andesThumbnailBadgeContainer,
      @NonNull FrameLayout andesThumbnailContainer, @NonNull AndesTextView andesTitle,
      @NonNull Guideline andesTopGuideline) {
    this.rootView = rootView;
    this.andesBadgeContainer = andesBadgeContainer;
    this.andesBody = andesBody;
    this.andesBottomGuideline = andesBottomGuideline;
    this.andesBulletContainer = andesBulletContainer;
    this.andesDismissable = andesDismissable;
    this.andesDismissableleftGuideline = andesDismissableleftGuideline;
    this.andesDismissablerightGuideline = andesDismissablerightGuideline;
    this.andesLefticonGuideline = andesLefticonGuideline;
    this.andesLefticonGuidelineBotttom = andesLefticonGuidelineBotttom;
    this.andesLinkActionBottomGuideline = andesLinkActionBottomGuideline;
    this.andesLinkActionContainer = andesLinkActionContainer;
    this.andesMessageBarrierBottom = andesMessageBarrierBottom;
    this.andesMessageBarrierTop = andesMessageBarrierTop;
    this.andesMessageBarrierVertical = andesMessageBarrierVertical;
    this.andesMessageContainer = andesMessageContainer;
    this.andesPipe = andesPipe;
    this.andesPrimaryActionContainer = andesPrimaryActionContainer;
    this.andesRighticonGuideline = andesRighticonGuideline;
    this.andesRighticonGuidelineBottom = andesRighticonGuidelineBottom;
    this.andesSecondaryActionContainer = andesSecondaryActionContainer;
    this.andesThumbnailBadgeContainer = andesThumbnailBadgeContainer;
    this.andesThumbnailContainer = andesThumbnailContainer;
    this.andesTitle = andesTitle;
    this.andesTopGuideline = andesTopGuideline;
  }

  /**
   * Returns the stored root; after inflate this is the parent that was passed in.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutMessageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent before inflating, because the views are inflated into the parent and
    // bound from it and there is no standalone root to fall back on; the message is just the word
    // parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, the two-argument inflate attaches the inflated views to that parent
    // and returns the parent itself, so the return value is not kept.
    inflater.inflate(R.layout.andes_layout_message, parent);
    // Binding from the parent means lookups scan everything under the parent, including views that
    // were there before this call.
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutMessageBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the last id tried names the missing view.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below with id still holding
    // the failing id, while full success returns from inside the block, so the code after the
    // block runs only on failure.
    missingId: {
      id = R.id.andes_badge_container;
      // The cast to FrameLayout happens on assignment, so a view with this id but of another type
      // raises ClassCastException here instead of the missing-view error.
      FrameLayout andesBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesBadgeContainer == null) {
        break missingId;
      }

      // The order of the lookups decides which id is reported when several are absent: if both
      // andes_body and andes_title are missing, the error names andes_body because it is checked
      // first.
      id = R.id.andes_body;
      AndesTextView andesBody = ViewBindings.findChildViewById(rootView, id);
      if (andesBody == null) {
        break missingId;
      }

      id = R.id.andes_bottom_guideline;
      Guideline andesBottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (andesBottomGuideline == null) {
        break missingId;
      }

      id = R.id.andes_bullet_container;
      LinearLayout andesBulletContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesBulletContainer == null) {
        break missingId;
      }

      id = R.id.andes_dismissable;
      SimpleDraweeView andesDismissable = ViewBindings.findChildViewById(rootView, id);
      if (andesDismissable == null) {
        break missingId;
      }

      id = R.id.andes_dismissableleft_guideline;
      Guideline andesDismissableleftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (andesDismissableleftGuideline == null) {
        break missingId;
      }

      id = R.id.andes_dismissableright_guideline;
      Guideline andesDismissablerightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (andesDismissablerightGuideline == null) {
        break missingId;
      }

      id = R.id.andes_lefticon_guideline;
      Guideline andesLefticonGuideline = ViewBindings.findChildViewById(rootView, id);
      if (andesLefticonGuideline == null) {
        break missingId;
      }

      id = R.id.andes_lefticon_guideline_botttom;
      Guideline andesLefticonGuidelineBotttom = ViewBindings.findChildViewById(rootView, id);
      if (andesLefticonGuidelineBotttom == null) {
        break missingId;
      }

      id = R.id.andes_link_action_bottom_guideline;
      Guideline andesLinkActionBottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (andesLinkActionBottomGuideline == null) {
        break missingId;
      }

      id = R.id.andes_link_action_container;
      FrameLayout andesLinkActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesLinkActionContainer == null) {
        break missingId;
      }

      id = R.id.andes_message_barrier_bottom;
      Barrier andesMessageBarrierBottom = ViewBindings.findChildViewById(rootView, id);
      if (andesMessageBarrierBottom == null) {
        break missingId;
      }

      id = R.id.andes_message_barrier_top;
      Barrier andesMessageBarrierTop = ViewBindings.findChildViewById(rootView, id);
      if (andesMessageBarrierTop == null) {
        break missingId;
      }

      id = R.id.andes_message_barrier_vertical;
      Barrier andesMessageBarrierVertical = ViewBindings.findChildViewById(rootView, id);
      if (andesMessageBarrierVertical == null) {
        break missingId;
      }

      id = R.id.andes_message_container;
      ConstraintLayout andesMessageContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesMessageContainer == null) {
        break missingId;
      }

      id = R.id.andes_pipe;
      View andesPipe = ViewBindings.findChildViewById(rootView, id);
      if (andesPipe == null) {
        break missingId;
      }

      id = R.id.andes_primary_action_container;
      FrameLayout andesPrimaryActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesPrimaryActionContainer == null) {
        break missingId;
      }

      id = R.id.andes_righticon_guideline;
      Guideline andesRighticonGuideline = ViewBindings.findChildViewById(rootView, id);
      if (andesRighticonGuideline == null) {
        break missingId;
      }

      id = R.id.andes_righticon_guideline_bottom;
      Guideline andesRighticonGuidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (andesRighticonGuidelineBottom == null) {
        break missingId;
      }

      id = R.id.andes_secondary_action_container;
      FrameLayout andesSecondaryActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesSecondaryActionContainer == null) {
        break missingId;
      }

      id = R.id.andes_thumbnail_badge_container;
      FrameLayout andesThumbnailBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesThumbnailBadgeContainer == null) {
        break missingId;
      }

      id = R.id.andes_thumbnail_container;
      FrameLayout andesThumbnailContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesThumbnailContainer == null) {
        break missingId;
      }

      id = R.id.andes_title;
      AndesTextView andesTitle = ViewBindings.findChildViewById(rootView, id);
      if (andesTitle == null) {
        break missingId;
      }

      id = R.id.andes_top_guideline;
      Guideline andesTopGuideline = ViewBindings.findChildViewById(rootView, id);
      if (andesTopGuideline == null) {
        break missingId;
      }

      // Arguments go in constructor parameter order; several neighbours share a type, such as the
      // Guidelines and FrameLayouts, so swapping two would still compile but bind the wrong view
      // to a field.
      return new AndesLayoutMessageBinding(rootView, andesBadgeContainer, andesBody,
          andesBottomGuideline, andesBulletContainer, andesDismissable, andesDismissableleftGuideline,
          andesDismissablerightGuideline, andesLefticonGuideline, andesLefticonGuidelineBotttom,
          andesLinkActionBottomGuideline, andesLinkActionContainer, andesMessageBarrierBottom,
          andesMessageBarrierTop, andesMessageBarrierVertical, andesMessageContainer, andesPipe,
          andesPrimaryActionContainer, andesRighticonGuideline, andesRighticonGuidelineBottom,
          andesSecondaryActionContainer, andesThumbnailBadgeContainer, andesThumbnailContainer,
          andesTitle, andesTopGuideline);
    }
    // getResourceName turns the failing id into its full package:type/entry name; for example, if
    // only the last lookup failed, the name ends in id/andes_top_guideline.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so a layout lacking a bound id fails at the
    // moment bind runs rather than later, when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
