/*
 * Binds the fourteen child views of the radio-button list item layout, plus its root, to typed
 * final fields so callers can reach each one directly. Callers can use either inflate overload,
 * both of which end in bind, or hand an already inflated root to bind. bind looks up every child
 * by resource id in a fixed order and passes them all to the private constructor, which only
 * stores them. The first id that cannot be found stops the process with an exception naming that
 * id, so a returned binding never holds a null view.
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
import com.quanerex.android.andesui.radiobutton.AndesRadioButton;
import com.quanerex.android.andesui.thumbnail.AndesThumbnail;

/**
 * Type: a Binding class
 * inflate: inflates the view needed
 * bind: binds the view needed to the xml
 */
public final class AndesLayoutListItemRadioButtonBinding implements ViewBinding {
    /**
     * Root of the bound tree, returned by getRoot; bind casts the given root to ConstraintLayout,
     * so the layout's top element must be of that type.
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

    /**
     * One of two views this binding has that the simple list item binding does not; the other is
     * radioButtonItemSelected.
     */
    @NonNull
    public final ConstraintLayout container;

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
    public final AndesRadioButton radioButtonItemSelected;

    @NonNull
    public final TextView textViewItemSubTitle;

    @NonNull
    public final TextView textViewItemTitle;

    @NonNull
    public final View viewItemSelected;

    @NonNull
    public final View viewSpaceTitleSubtitle;

    /**
     * Private, so instances come only from bind, which has already checked every argument against
     * null.
     */
    private AndesLayoutListItemRadioButtonBinding(@NonNull ConstraintLayout rootView,
        @NonNull AndesThumbnail andesListItemAsset, @NonNull ConstraintLayout andesListItemContainer,
        @NonNull Barrier andesThumbnailBarrier, @NonNull View andesViewThumbnailSeparator,
        @NonNull ConstraintLayout container, @NonNull FrameLayout customViewContainer,
        @NonNull Group groupSpaceSubtitle, @NonNull Group groupTitle, @NonNull Group groupTitleSpaceSubtitle,
        @NonNull ImageView imageViewListItemIcon, @NonNull View itemDivider,
        @NonNull AndesRadioButton radioButtonItemSelected, @NonNull TextView textViewItemSubTitle,
        @NonNull TextView textViewItemTitle, @NonNull View viewItemSelected, @NonNull View viewSpaceTitleSubtitle) {
        this.rootView = rootView;
        this.andesListItemAsset = andesListItemAsset;
        this.andesListItemContainer = andesListItemContainer;
        this.andesThumbnailBarrier = andesThumbnailBarrier;
        this.andesViewThumbnailSeparator = andesViewThumbnailSeparator;
        this.container = container;
        this.customViewContainer = customViewContainer;
        this.groupSpaceSubtitle = groupSpaceSubtitle;
        this.groupTitle = groupTitle;
        this.groupTitleSpaceSubtitle = groupTitleSpaceSubtitle;
        this.imageViewListItemIcon = imageViewListItemIcon;
        this.itemDivider = itemDivider;
        this.radioButtonItemSelected = radioButtonItemSelected;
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
     * Passes no parent and false, so the root gets no layout params from a container and is left
     * detached for the caller to add.
     */
    @NonNull
    public static AndesLayoutListItemRadioButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AndesLayoutListItemRadioButtonBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is forced off here so the inflater uses parent only to build layout params;
        // with attach on, the inflater would return the parent instead of the item root, and bind
        // would then search the wrong tree.
        View root = inflater.inflate(R.layout.andes_layout_list_item_radio_button, parent, false);
        if (attachToParent) {
            // Added only after inflation, so the view joins the parent with the layout params
            // built from it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AndesLayoutListItemRadioButtonBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block so that after a break it still holds the id whose
        // lookup failed, for the error message below.
        int id;
        // Each lookup breaks out of this block on the first null. The block's last statement is a
        // return, so the code after the block runs only when a view is missing.
        missingId:
        {
            // Example: if the asset is found but andes_list_item_container is absent, id is set to
            // the container id, that lookup returns null, and the break skips all later lookups,
            // so only the first missing view is reported.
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

            // The radio button is checked like any other child; a layout without it fails here
            // even if every earlier view is present.
            id = R.id.radio_button_item_selected;
            AndesRadioButton radioButtonItemSelected = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonItemSelected == null) {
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

            // The cast throws ClassCastException when the root is not a ConstraintLayout, even
            // though every child lookup succeeded.
            return new AndesLayoutListItemRadioButtonBinding((ConstraintLayout) rootView, andesListItemAsset,
                andesListItemContainer, andesThumbnailBarrier, andesViewThumbnailSeparator, container,
                customViewContainer, groupSpaceSubtitle, groupTitle, groupTitleSpaceSubtitle, imageViewListItemIcon,
                itemDivider, radioButtonItemSelected, textViewItemSubTitle, textViewItemTitle, viewItemSelected,
                viewSpaceTitleSubtitle);
        }
        // Turns the failing numeric id into its full resource name, in the package:type/entry
        // form, so the message names the view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked exception, so callers of bind and inflate need no try block; a layout
        // missing any required view fails at the point of binding rather than later at first use.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
