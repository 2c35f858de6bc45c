/*
 * Gives the tooltip layout's views typed fields, so callers do not have to look each one up by id.
 * A caller either uses inflate, which creates the root and passes it to bind, or calls bind on a
 * root it already has. bind checks each of the fourteen required children in a fixed order. If one
 * is absent, it throws a NullPointerException naming the first id it could not find. Otherwise it
 * hands every view to the private constructor, and the final fields then keep pointing at the
 * views found at bind time.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.button.AndesButton;
import com.quanerex.android.andesui.textview.AndesTextView;
import com.quanerex.android.andesui.tooltip.radius.RadiusLayout;

public final class AndesLayoutTooltipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout andesTooltip;

  @NonNull
  public final AppCompatImageView andesTooltipArrow;

  @NonNull
  public final AndesTextView andesTooltipBody;

  @NonNull
  public final ConstraintLayout andesTooltipContainer;

  @NonNull
  public final FrameLayout andesTooltipContent;

  @NonNull
  public final FrameLayout andesTooltipCustomContainer;

  @NonNull
  public final SimpleDraweeView andesTooltipDismiss;

  @NonNull
  public final ConstraintLayout andesTooltipDismissContainer;

  @NonNull
  public final TextView andesTooltipLinkAction;

  @NonNull
  public final AndesButton andesTooltipPrimaryAction;

  @NonNull
  public final RadiusLayout andesTooltipRadioLayout;

  @NonNull
  public final AndesButton andesTooltipSecondaryAction;

  @NonNull
  public final FrameLayout andesTooltipThumbnailContainer;

  @NonNull
  public final AndesTextView andesTooltipTitle;

  @NonNull
  public final Barrier buttonsBarrier;

  /**
   * Private, so a binding can only come from bind, which has already checked every view for null.
   * The constructor only stores references and does no checks of its own.
   */
  private AndesLayoutTooltipBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout andesTooltip,
      @NonNull AppCompatImageView andesTooltipArrow, @NonNull AndesTextView andesTooltipBody,
      @NonNull ConstraintLayout andesTooltipContainer, @NonNull FrameLayout andesTooltipContent,
      @NonNull FrameLayout andesTooltipCustomContainer,
      @NonNull SimpleDraweeView andesTooltipDismiss,
      @NonNull ConstraintLayout andesTooltipDismissContainer, @NonNull TextView andesTooltipLinkAction,
      @NonNull AndesButton andesTooltipPrimaryAction, @NonNull RadiusLayout andesTooltipRadioLayout,
      @NonNull AndesButton andesTooltipSecondaryAction,
      @NonNull FrameLayout andesTooltipThumbnailContainer, @NonNull AndesTextView andesTooltipTitle,
      @NonNull Barrier buttonsBarrier) {
    this.rootView = rootView;
    this.andesTooltip = andesTooltip;
    this.andesTooltipArrow = andesTooltipArrow;
    this.andesTooltipBody = andesTooltipBody;
    this.andesTooltipContainer = andesTooltipContainer;
    this.andesTooltipContent = andesTooltipContent;
    this.andesTooltipCustomContainer = andesTooltipCustomContainer;
    this.andesTooltipDismiss = andesTooltipDismiss;
    this.andesTooltipDismissContainer = andesTooltipDismissContainer;
    this.andesTooltipLinkAction = andesTooltipLinkAction;
    this.andesTooltipPrimaryAction = andesTooltipPrimaryAction;
    this.andesTooltipRadioLayout = andesTooltipRadioLayout;
    this.andesTooltipSecondaryAction = andesTooltipSecondaryAction;
    this.andesTooltipThumbnailContainer = andesTooltipThumbnailContainer;
    this.andesTooltipTitle = andesTooltipTitle;
    this.buttonsBarrier = buttonsBarrier;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutTooltipBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is created without layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutTooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached. The parent is passed only so the root's layout params are built
    // for that parent's type; any attaching is done by hand below.
    View root = inflater.inflate(R.layout.andes_layout_tooltip, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so the same root is bound whether or not it was added to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static AndesLayoutTooltipBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException, not the missing-view error.
      FrameLayout root = (FrameLayout) rootView;

      // Each id is stored before its lookup, so after a break id still holds the one that failed.
      // For example, if the arrow is found but the body is not, id equals R.id.andes_tooltip_body
      // when the block is left.
      id = R.id.andes_tooltip_arrow;
      AppCompatImageView andesTooltipArrow = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipArrow == null) {
        break missingId;
      }

      id = R.id.andes_tooltip_body;
      AndesTextView andesTooltipBody = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipBody == null) {
        break missingId;
      }

      id = R.id.andes_tooltip_container;
      ConstraintLayout andesTooltipContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipContainer == null) {
        break missingId;
      }

      id = R.id.andes_tooltip_content;
      FrameLayout andesTooltipContent = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipContent == null) {
        break missingId;
      }

      id = R.id.andes_tooltip_custom_container;
      FrameLayout andesTooltipCustomContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipCustomContainer == null) {
        break missingId;
      }

      id = R.id.andes_tooltip_dismiss;
      SimpleDraweeView andesTooltipDismiss = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipDismiss == null) {
        break missingId;
      }

      id = R.id.andes_tooltip_dismiss_container;
      ConstraintLayout andesTooltipDismissContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipDismissContainer == null) {
        break missingId;
      }

      id = R.id.andes_tooltip_link_action;
      TextView andesTooltipLinkAction = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipLinkAction == null) {
        break missingId;
      }

      id = R.id.andes_tooltip_primary_action;
      AndesButton andesTooltipPrimaryAction = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipPrimaryAction == null) {
        break missingId;
      }

      id = R.id.andes_tooltip_radio_layout;
      RadiusLayout andesTooltipRadioLayout = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipRadioLayout == null) {
        break missingId;
      }

      id = R.id.andes_tooltip_secondary_action;
      AndesButton andesTooltipSecondaryAction = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipSecondaryAction == null) {
        break missingId;
      }

      id = R.id.andes_tooltip_thumbnail_container;
      FrameLayout andesTooltipThumbnailContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipThumbnailContainer == null) {
        break missingId;
      }

      id = R.id.andes_tooltip_title;
      AndesTextView andesTooltipTitle = ViewBindings.findChildViewById(rootView, id);
      if (andesTooltipTitle == null) {
        break missingId;
      }

      // The last check. The order of checks only matters when several views are missing, because
      // the first missing one ends the search and is the one reported.
      id = R.id.buttons_barrier;
      Barrier buttonsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBarrier == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups return a view. The root appears twice, as rootView
      // and as andesTooltip.
      return new AndesLayoutTooltipBinding((FrameLayout) rootView, root, andesTooltipArrow,
          andesTooltipBody, andesTooltipContainer, andesTooltipContent, andesTooltipCustomContainer,
          andesTooltipDismiss, andesTooltipDismissContainer, andesTooltipLinkAction,
          andesTooltipPrimaryAction, andesTooltipRadioLayout, andesTooltipSecondaryAction,
          andesTooltipThumbnailContainer, andesTooltipTitle, buttonsBarrier);
    }
    // Reached only through a break, so id names an absent view. getResourceName turns it into the
    // full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
