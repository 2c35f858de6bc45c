/*
 * Binds the thirteen child views of the simple list item layout, plus its root, to final fields.
 * It follows the same flow as the radio-button item binding but has no container or radio button
 * field. Either inflate overload inflates the layout and then calls bind. bind can also be called
 * directly on an existing root. bind resolves each child by id in order and throws on the first
 * one missing, so the constructor receives only non-null views.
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
import com.quanerex.android.andesui.thumbnail.AndesThumbnail;

/**
 * Type: a Binding class
 * inflate: inflates the view needed
 * bind: binds the view needed to the xml
 */
public final class AndesLayoutListItemSimpleBinding implements ViewBinding {
    /**
     * getRoot returns this; bind casts the incoming root to ConstraintLayout, so that must be the
     * layout's top element.
     */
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
    public final FrameLayout customViewContainer;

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
     * Only bind calls this constructor, after it has checked every argument for null.
     */
    private AndesLayoutListItemSimpleBinding(@NonNull ConstraintLayout rootView,
        @NonNull AndesThumbnail andesListItemAsset, @NonNull ConstraintLayout andesListItemContainer,
        @NonNull Barrier andesThumbnailBarrier, @NonNull View andesViewThumbnailSeparator,
        @NonNull FrameLayout customViewContainer, @NonNull Group groupSpaceSubtitle, @NonNull Group groupTitle,
        @NonNull Group groupTitleSpaceSubtitle, @NonNull ImageView imageViewListItemIcon, @NonNull View itemDivider,
        @NonNull TextView textViewItemSubTitle, @NonNull TextView textViewItemTitle, @NonNull View viewItemSelected,
        @NonNull View viewSpaceTitleSubtitle) {
        this.rootView = rootView;
        this.andesListItemAsset = andesListItemAsset;
        this.andesListItemContainer = andesListItemContainer;
        this.andesThumbnailBarrier = andesThumbnailBarrier;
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

    /**
     * With no parent, the root is inflated without container layout params and stays detached.
     */
    @NonNull
    public static AndesLayoutListItemSimpleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AndesLayoutListItemSimpleBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching, so it returns the item root itself, not the
        // parent. The parent still supplies layout params, and the optional addView below does the
        // attaching.
        View root = inflater.inflate(R.layout.andes_layout_list_item_simple, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AndesLayoutListItemSimpleBinding bind(@NonNull View rootView) {
        // Kept outside the labelled block so the failing id survives the break and can be named in
        // the exception.
        int id;
        // Leaving this block by a break means a view was not found. The return at its end means
        // success never reaches the code after it.
        missingId:
        {
            // Lookups run in this order, so if both andes_list_item_asset and item_divider are
            // absent, only the asset's id reaches the error message.
            id = R.id.andes_list_item_asset;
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

            // Found by id like every other child, so the layout must define view_item_selected
            // even though this item has no radio button.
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

            // The ConstraintLayout cast fails with ClassCastException if the root is another view
            // type, even when all lookups succeeded.
            return new AndesLayoutListItemSimpleBinding((ConstraintLayout) rootView, andesListItemAsset,
                andesListItemContainer, andesThumbnailBarrier, andesViewThumbnailSeparator, customViewContainer,
                groupSpaceSubtitle, groupTitle, groupTitleSpaceSubtitle, imageViewListItemIcon, itemDivider,
                textViewItemSubTitle, textViewItemTitle, viewItemSelected, viewSpaceTitleSubtitle);
        }
        // Resolves the id held when the break ran into its package:type/entry name for a readable
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // The unchecked exception needs no try block in callers and reports the missing view at
        // binding time.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
