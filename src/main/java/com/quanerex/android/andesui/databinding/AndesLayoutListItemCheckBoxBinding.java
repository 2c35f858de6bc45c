/*
 * Holds typed references to the views of the andes_layout_list_item_check_box row: a thumbnail, an
 * icon, title and subtitle texts, a checkbox, a custom-view frame, a divider, and ConstraintLayout
 * Group and Barrier helpers. Both inflate overloads create the view tree and hand its root to
 * bind. bind looks up sixteen views by ID in a fixed order and calls the private constructor only
 * when all of them are found. The first missing view ends binding with a NullPointerException that
 * carries its resource name, so a caller gets either a fully filled holder or none.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.checkbox.AndesCheckbox;
import com.quanerex.android.andesui.thumbnail.AndesThumbnail;

public final class AndesLayoutListItemCheckBoxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AndesThumbnail andesListItemAsset;

  @NonNull
  public final ConstraintLayout andesListItemContainer;

  @NonNull
  public final Barrier andesThumbnailBarrier;

  @NonNull
  public final View andesViewThumbnailSeparator;

  @NonNull
  public final AndesCheckbox checkboxItemSelected;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FrameLayout customViewContainer;

  /**
   * The Group fields are ConstraintLayout helpers that apply their visibility to the views they
   * reference, so changing one can show or hide several rows of content at once.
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
   * Private. bind reaches it only after all sixteen lookups succeed, which is what makes every
   * NonNull annotation hold.
   */
  private AndesLayoutListItemCheckBoxBinding(@NonNull ConstraintLayout rootView,
      @NonNull AndesThumbnail andesListItemAsset,
      @NonNull ConstraintLayout andesListItemContainer, @NonNull Barrier andesThumbnailBarrier,
      @NonNull View andesViewThumbnailSeparator, @NonNull AndesCheckbox checkboxItemSelected,
      @NonNull ConstraintLayout container, @NonNull FrameLayout customViewContainer,
      @NonNull Group groupSpaceSubtitle, @NonNull Group groupTitle,
      @NonNull Group groupTitleSpaceSubtitle, @NonNull ImageView imageViewListItemIcon,
      @NonNull View itemDivider, @NonNull TextView textViewItemSubTitle,
      @NonNull TextView textViewItemTitle, @NonNull View viewItemSelected,
      @NonNull View viewSpaceTitleSubtitle) {
    this.rootView = rootView;
    this.andesListItemAsset = andesListItemAsset;
    this.andesListItemContainer = andesListItemContainer;
    this.andesThumbnailBarrier = andesThumbnailBarrier;
    this.andesViewThumbnailSeparator = andesViewThumbnailSeparator;
    this.checkboxItemSelected = checkboxItemSelected;
    this.container = container;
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
  public static AndesLayoutListItemCheckBoxBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build layout params for the root from its layout_
    // attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutListItemCheckBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater. The flag below decides it, and parent only supplies
    // layout params here.
    View root = inflater.inflate(R.layout.andes_layout_list_item_check_box, parent, false);
    if (attachToParent) {
      // If parent is null this call throws NullPointerException, so attachToParent true needs a
      // non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutListItemCheckBoxBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block, so its last value survives a break and identifies
    // the view that was not found.
    int id;
    missingId: {
      id = R.id.andes_list_item_asset;
      // findChildViewById returns null instead of throwing when no view matches. Each null check
      // turns that case into a break, and later lookups are skipped.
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

      id = R.id.andesViewThumbnailSeparator;
      View andesViewThumbnailSeparator = ViewBindings.findChildViewById(rootView, id);
      if (andesViewThumbnailSeparator == null) {
        break missingId;
      }

      id = R.id.checkbox_item_selected;
      AndesCheckbox checkboxItemSelected = ViewBindings.findChildViewById(rootView, id);
      if (checkboxItemSelected == null) {
        break missingId;
      }

      // The result is cast to the declared type at this assignment. A view of another class that
      // carries this ID would throw ClassCastException here rather than break out.
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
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

      // The root cast assumes the layout's top element is a ConstraintLayout. An unrelated view
      // passed to bind can pass every lookup and still fail here with ClassCastException.
      return new AndesLayoutListItemCheckBoxBinding((ConstraintLayout) rootView,
          andesListItemAsset, andesListItemContainer, andesThumbnailBarrier,
          andesViewThumbnailSeparator, checkboxItemSelected, container, customViewContainer,
          groupSpaceSubtitle, groupTitle, groupTitleSpaceSubtitle, imageViewListItemIcon,
          itemDivider, textViewItemSubTitle, textViewItemTitle, viewItemSelected,
          viewSpaceTitleSubtitle);
    }
    // Example: if text_view_item_title is absent, the twelve lookups before it succeed and id
    // holds R.id.text_view_item_title. The name becomes one of the form
    // package:id/text_view_item_title, appended to the message. Only the first missing ID is
    // reported, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
