/*
 * Gives typed access to each view of the andes_layout_list_item_chevron row: a thumbnail with its
 * chevron image and separator, an icon, title and subtitle texts, a custom-view frame, a divider,
 * and ConstraintLayout Group and Barrier helpers. The inflate overloads build the tree and pass
 * its root to bind. bind resolves sixteen views by ID in a fixed sequence and builds the holder
 * only if every one is present; otherwise it throws naming the first absent ID.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.thumbnail.AndesThumbnail;

public final class AndesLayoutListItemChevronBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AndesThumbnail andesListItemAsset;

  @NonNull
  public final ConstraintLayout andesListItemContainer;

  @NonNull
  public final Barrier andesThumbnailBarrier;

  /**
   * Unlike the checkbox row, this row has a chevron image in this slot and no checkbox or
   * container field.
   */
  @NonNull
  public final AppCompatImageView andesThumbnailChevron;

  @NonNull
  public final View andesViewThumbnailSeparator;

  @NonNull
  public final FrameLayout customViewContainer;

  /**
   * These Group helpers apply their visibility to the views they reference, so one call can show
   * or hide a set of views together.
   */
  @NonNull
  public final Group groupSpaceSubtitle;

  @NonNull
  public final Group groupTitle;

  @NonNull
  public final Group groupTitleSpaceSubtitle;

  @NonNull
  public final ImageView imageViewListItemIcon;

  @NonNull
  public final View itemDivider;

  @NonNull
  public final TextView textViewItemSubTitle;

  @NonNull
  public final TextView textViewItemTitle;

  @NonNull
  public final View viewItemSelected;

  @NonNull
  public final View viewSpaceTitleSubtitle;

  /**
   * Reached only from bind once every lookup has returned a view. That is why the sixteen public
   * fields can be declared final and NonNull.
   */
  private AndesLayoutListItemChevronBinding(@NonNull ConstraintLayout rootView,
      @NonNull AndesThumbnail andesListItemAsset,
      @NonNull ConstraintLayout andesListItemContainer, @NonNull Barrier andesThumbnailBarrier,
      @NonNull AppCompatImageView andesThumbnailChevron,
      @NonNull View andesViewThumbnailSeparator, @NonNull FrameLayout customViewContainer,
      @NonNull Group groupSpaceSubtitle, @NonNull Group groupTitle,
      @NonNull Group groupTitleSpaceSubtitle, @NonNull ImageView imageViewListItemIcon,
      @NonNull View itemDivider, @NonNull TextView textViewItemSubTitle,
      @NonNull TextView textViewItemTitle, @NonNull View viewItemSelected,
      @NonNull View viewSpaceTitleSubtitle) {
    this.rootView = rootView;
    this.andesListItemAsset = andesListItemAsset;
    this.andesListItemContainer = andesListItemContainer;
    this.andesThumbnailBarrier = andesThumbnailBarrier;
    this.andesThumbnailChevron = andesThumbnailChevron;
    this.andesViewThumbnailSeparator = andesViewThumbnailSeparator;
    this.customViewContainer = customViewContainer;
    this.groupSpaceSubtitle = groupSpaceSubtitle;
    this.groupTitle = groupTitle;
    this.groupTitleSpaceSubtitle = groupTitleSpaceSubtitle;
    this.imageViewListItemIcon = imageViewListItemIcon;
    this.itemDivider = itemDivider;
    this.textViewItemSubTitle = textViewItemSubTitle;
    this.textViewItemTitle = textViewItemTitle;
    this.viewItemSelected = viewItemSelected;
    this.viewSpaceTitleSubtitle = viewSpaceTitleSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutListItemChevronBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params are built for the root from its layout_ attributes, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutListItemChevronBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. parent only lends layout params, and the flag below
    // decides attachment.
    View root = inflater.inflate(R.layout.andes_layout_list_item_chevron, parent, false);
    if (attachToParent) {
      // This dereferences parent, so calling with attachToParent true and a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutListItemChevronBinding bind(@NonNull View rootView) {
    // The last ID tried stays in this variable after a break, which lets the error path name
    // exactly the view that failed.
    int id;
    missingId: {
      id = R.id.andes_list_item_asset;
      // Each lookup returns null rather than throwing when the ID has no matching view. The break
      // then skips every later lookup.
      AndesThumbnail andesListItemAsset = ViewBindings.findChildViewById(rootView, id);
      if (andesListItemAsset == null) {
        break missingId;
      }

      id = R.id.andes_list_item_container;
      ConstraintLayout andesListItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (andesListItemContainer == null) {
        break missingId;
      }

      id = R.id.andesThumbnailBarrier;
      Barrier andesThumbnailBarrier = ViewBindings.findChildViewById(rootView, id);
      if (andesThumbnailBarrier == null) {
        break missingId;
      }

      id = R.id.andes_thumbnail_chevron;
      // Assigning to AppCompatImageView casts the found view. If andes_thumbnail_chevron belongs
      // to a plain ImageView, this throws ClassCastException instead of reaching the missing-ID
      // path.
      AppCompatImageView andesThumbnailChevron = ViewBindings.findChildViewById(rootView, id);
      if (andesThumbnailChevron == null) {
        break missingId;
      }

      id = R.id.andesViewThumbnailSeparator;
      View andesViewThumbnailSeparator = ViewBindings.findChildViewById(rootView, id);
      if (andesViewThumbnailSeparator == null) {
        break missingId;
      }

      id = R.id.custom_view_container;
      FrameLayout customViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (customViewContainer == null) {
        break missingId;
      }

      id = R.id.group_space_subtitle;
      Group groupSpaceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (groupSpaceSubtitle == null) {
        break missingId;
      }

      id = R.id.group_title;
      Group groupTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupTitle == null) {
        break missingId;
      }

      id = R.id.group_title_space_subtitle;
      Group groupTitleSpaceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (groupTitleSpaceSubtitle == null) {
        break missingId;
      }

      id = R.id.image_view_list_item_icon;
      ImageView imageViewListItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewListItemIcon == null) {
        break missingId;
      }

      id = R.id.item_divider;
      View itemDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemDivider == null) {
        break missingId;
      }

      id = R.id.text_view_item_sub_title;
      TextView textViewItemSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewItemSubTitle == null) {
        break missingId;
      }

      id = R.id.text_view_item_title;
      TextView textViewItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewItemTitle == null) {
        break missingId;
      }

      id = R.id.view_item_selected;
      View viewItemSelected = ViewBindings.findChildViewById(rootView, id);
      if (viewItemSelected == null) {
        break missingId;
      }

      id = R.id.view_space_title_subtitle;
      View viewSpaceTitleSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (viewSpaceTitleSubtitle == null) {
        break missingId;
      }

      // The cast requires the inflated top element to be a ConstraintLayout. Otherwise a
      // ClassCastException is thrown after all lookups have succeeded.
      return new AndesLayoutListItemChevronBinding((ConstraintLayout) rootView,
          andesListItemAsset, andesListItemContainer, andesThumbnailBarrier,
          andesThumbnailChevron, andesViewThumbnailSeparator, customViewContainer,
          groupSpaceSubtitle, groupTitle, groupTitleSpaceSubtitle, imageViewListItemIcon,
          itemDivider, textViewItemSubTitle, textViewItemTitle, viewItemSelected,
          viewSpaceTitleSubtitle);
    }
    // Example: if andes_thumbnail_chevron is missing, the three lookups before it pass and id
    // holds R.id.andes_thumbnail_chevron. getResourceName yields a name of the form
    // package:id/andes_thumbnail_chevron, and the exception message is "Missing required view with
    // ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
