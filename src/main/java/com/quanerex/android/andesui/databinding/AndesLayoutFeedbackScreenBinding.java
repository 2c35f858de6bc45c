/*
 * Gives typed access to the six views of the andes_layout_feedback_screen layout, including two
 * plain View gradient layers and a ConstraintLayout Group. inflate places the layout inside a
 * mandatory parent and hands that parent to bind. bind resolves each id in declaration order and
 * either constructs the binding or reports the first id it could not find. The fields are public
 * and final, so callers read them directly and cannot reassign them after construction.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;

public final class AndesLayoutFeedbackScreenBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Typed only as View, so callers get just the base View methods on the two gradient layers
   * unless they cast.
   */
  @NonNull
  public final View andesFeedbackCongratsGradient;

  @NonNull
  public final View andesFeedbackCongratsSolidGradient;

  @NonNull
  public final ConstraintLayout andesFeedbackContentConstraintLayout;

  @NonNull
  public final ImageView andesFeedbackscreenClose;

  @NonNull
  public final ConstraintLayout andesFeedbackscreenContentButtongroup;

  /**
   * A Group is a ConstraintLayout helper view; bind resolves it by id like any other child, and it
   * must exist for bind to succeed.
   */
  @NonNull
  public final Group andesFeedbackscreenGradient;

  private AndesLayoutFeedbackScreenBinding(@NonNull View rootView,
      @NonNull View andesFeedbackCongratsGradient, @NonNull View andesFeedbackCongratsSolidGradient,
      @NonNull ConstraintLayout andesFeedbackContentConstraintLayout,
      @NonNull ImageView andesFeedbackscreenClose,
      @NonNull ConstraintLayout andesFeedbackscreenContentButtongroup,
      @NonNull Group andesFeedbackscreenGradient) {
    this.rootView = rootView;
    this.andesFeedbackCongratsGradient = andesFeedbackCongratsGradient;
    this.andesFeedbackCongratsSolidGradient = andesFeedbackCongratsSolidGradient;
    this.andesFeedbackContentConstraintLayout = andesFeedbackContentConstraintLayout;
    this.andesFeedbackscreenClose = andesFeedbackscreenClose;
    this.andesFeedbackscreenContentButtongroup = andesFeedbackscreenContentButtongroup;
    this.andesFeedbackscreenGradient = andesFeedbackscreenGradient;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutFeedbackScreenBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent with the message "parent" rather than letting the failure happen
    // inside LayoutInflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.andes_layout_feedback_screen, parent);
    // Lookups search parent's children in order, so ids must be unique within parent: a child
    // already present with a matching id would be returned before the newly added one.
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutFeedbackScreenBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: any failed lookup breaks out to the code below with id still set to the id
    // that failed. For example, a missing close button leaves id as
    // R.id.andes_feedbackscreen_close even if the button group and gradient group are missing too,
    // because those are never looked up.
    missingId: {
      id = R.id.andes_feedback_congrats_gradient;
      View andesFeedbackCongratsGradient = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackCongratsGradient == null) {
        break missingId;
      }

      id = R.id.andes_feedback_congrats_solid_gradient;
      View andesFeedbackCongratsSolidGradient = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackCongratsSolidGradient == null) {
        break missingId;
      }

      id = R.id.andes_feedback_content_constraint_layout;
      ConstraintLayout andesFeedbackContentConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackContentConstraintLayout == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_close;
      ImageView andesFeedbackscreenClose = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenClose == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_content_buttongroup;
      ConstraintLayout andesFeedbackscreenContentButtongroup = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenContentButtongroup == null) {
        break missingId;
      }

      id = R.id.andes_feedbackscreen_gradient;
      Group andesFeedbackscreenGradient = ViewBindings.findChildViewById(rootView, id);
      if (andesFeedbackscreenGradient == null) {
        break missingId;
      }

      // Reached only when none of the six checks broke out of the block.
      return new AndesLayoutFeedbackScreenBinding(rootView, andesFeedbackCongratsGradient,
          andesFeedbackCongratsSolidGradient, andesFeedbackContentConstraintLayout,
          andesFeedbackscreenClose, andesFeedbackscreenContentButtongroup,
          andesFeedbackscreenGradient);
    }
    // Resolves the failing id to its package:type/entry name so the exception message identifies
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException although nothing was dereferenced; callers that
    // want to catch a missing view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
