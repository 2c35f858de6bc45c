/*
 * Binds the standalone dropdown trigger layout: a ConstraintLayout root holding a Barrier, an
 * icon, a chevron image and the trigger's text. inflate builds the tree, attaches it to a parent
 * only when asked and hands it to bind. bind first takes the root by cast as
 * andesDropdownContainer. It then resolves the four children in order and throws on the first one
 * missing, so a constructed instance has every field set.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;

public final class AndesLayoutDropdownStandaloneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout andesDropdownContainer;

  /**
   * Barrier is a ConstraintLayout helper view. It carries an ID like the other children, so bind
   * finds and requires it the same way.
   */
  @NonNull
  public final Barrier andesThumbnailBarrier;

  @NonNull
  public final ImageView iconViewAndesDropdownTriggerContent;

  @NonNull
  public final AppCompatImageView imageViewAndesDropdownTriggerChevron;

  @NonNull
  public final TextView textViewAndesDropdownTriggerContent;

  private AndesLayoutDropdownStandaloneBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout andesDropdownContainer, @NonNull Barrier andesThumbnailBarrier,
      @NonNull ImageView iconViewAndesDropdownTriggerContent,
      @NonNull AppCompatImageView imageViewAndesDropdownTriggerChevron,
      @NonNull TextView textViewAndesDropdownTriggerContent) {
    this.rootView = rootView;
    this.andesDropdownContainer = andesDropdownContainer;
    this.andesThumbnailBarrier = andesThumbnailBarrier;
    this.iconViewAndesDropdownTriggerContent = iconViewAndesDropdownTriggerContent;
    this.imageViewAndesDropdownTriggerChevron = imageViewAndesDropdownTriggerChevron;
    this.textViewAndesDropdownTriggerContent = textViewAndesDropdownTriggerContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutDropdownStandaloneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutDropdownStandaloneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to resolve layout params; attaching happens below, so the inflated root
    // is what gets bound.
    View root = inflater.inflate(R.layout.andes_layout_dropdown_standalone, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutDropdownStandaloneBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
          // The root is taken by cast before any lookup, so a root of another type fails with
          // ClassCastException even when all children exist.
          ConstraintLayout andesDropdownContainer = (ConstraintLayout) rootView;

          // Each ID is stored before its lookup, so a break reports exactly the view that failed;
          // the barrier is checked first, and the text view last.
          id = R.id.andesThumbnailBarrier;
          Barrier andesThumbnailBarrier = ViewBindings.findChildViewById(rootView, id);
          if (andesThumbnailBarrier == null) {
              break missingId;
          }
          id = R.id.icon_view_andes_dropdown_trigger_content;
          ImageView iconViewAndesDropdownTriggerContent = ViewBindings.findChildViewById(rootView, id);
          if (iconViewAndesDropdownTriggerContent == null) {
              break missingId;
          }
          id = R.id.image_view_andes_dropdown_trigger_chevron;
          // The chevron is typed AppCompatImageView, so a plain ImageView with this ID fails the
          // assignment with ClassCastException rather than the missing-ID error.
          AppCompatImageView imageViewAndesDropdownTriggerChevron = ViewBindings.findChildViewById(rootView, id);
          if (imageViewAndesDropdownTriggerChevron == null) {
              break missingId;
          }
          id = R.id.text_view_andes_dropdown_trigger_content;
          TextView textViewAndesDropdownTriggerContent = ViewBindings.findChildViewById(rootView, id);
          if (textViewAndesDropdownTriggerContent == null) {
              break missingId;
          }
          return new AndesLayoutDropdownStandaloneBinding((ConstraintLayout) rootView,
              andesDropdownContainer, andesThumbnailBarrier, iconViewAndesDropdownTriggerContent,
              imageViewAndesDropdownTriggerChevron, textViewAndesDropdownTriggerContent);
      }
      // For example, a tree lacking the chevron gives a message ending in
      // id/image_view_andes_dropdown_trigger_chevron.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
