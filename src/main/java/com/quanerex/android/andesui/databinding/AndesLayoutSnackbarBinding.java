/*
 * Binds the snackbar layout's seven required views: message, error code text and thumbnail, two
 * button texts and two constraint containers. inflate attaches the layout's views to the caller's
 * parent and makes that parent the root; bind then looks each id up under it in turn. The binding
 * is built only when every lookup succeeds; otherwise a NullPointerException names the first id
 * that failed.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;
import com.quanerex.android.andesui.thumbnail.AndesThumbnail;

public final class AndesLayoutSnackbarBinding implements ViewBinding {
  /**
   * Whatever view bind searched; after inflate it is the caller's parent, so the snackbar views
   * are its descendants.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AndesTextView bottomButton;

  @NonNull
  public final AndesTextView errorCode;

  @NonNull
  public final AndesThumbnail errorcodeThumbnail;

  @NonNull
  public final AndesTextView rightButton;

  @NonNull
  public final ConstraintLayout snackConstraint;

  @NonNull
  public final ConstraintLayout snackbarContainerErrorCode;

  @NonNull
  public final AndesTextView tvMessage;

  private AndesLayoutSnackbarBinding(@NonNull View rootView, @NonNull AndesTextView bottomButton,
      @NonNull AndesTextView errorCode, @NonNull AndesThumbnail errorcodeThumbnail,
      @NonNull AndesTextView rightButton, @NonNull ConstraintLayout snackConstraint,
      @NonNull ConstraintLayout snackbarContainerErrorCode, @NonNull AndesTextView tvMessage) {
    this.rootView = rootView;
    this.bottomButton = bottomButton;
    this.errorCode = errorCode;
    this.errorcodeThumbnail = errorcodeThumbnail;
    this.rightButton = rightButton;
    this.snackConstraint = snackConstraint;
    this.snackbarContainerErrorCode = snackbarContainerErrorCode;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutSnackbarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast on null with the message parent, because @NonNull is only a compile-time hint for
    // Java callers.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // No attach flag is passed, so a non-null parent receives the inflated views immediately and
    // no separate addView is needed.
    inflater.inflate(R.layout.andes_layout_snackbar, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutSnackbarBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in "id".
    int id;
    // Order matters only for the report: ids are checked from bottomButton first to tv_message
    // last, and the first null stops the block. With only tv_message absent, all six earlier
    // lookups succeed before the break.
    missingId: {
      id = R.id.bottomButton;
      AndesTextView bottomButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomButton == null) {
        break missingId;
      }

      id = R.id.error_code;
      AndesTextView errorCode = ViewBindings.findChildViewById(rootView, id);
      if (errorCode == null) {
        break missingId;
      }

      id = R.id.errorcode_thumbnail;
      AndesThumbnail errorcodeThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (errorcodeThumbnail == null) {
        break missingId;
      }

      id = R.id.rightButton;
      AndesTextView rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.snack_constraint;
      ConstraintLayout snackConstraint = ViewBindings.findChildViewById(rootView, id);
      if (snackConstraint == null) {
        break missingId;
      }

      id = R.id.snackbar_container_error_code;
      ConstraintLayout snackbarContainerErrorCode = ViewBindings.findChildViewById(rootView, id);
      if (snackbarContainerErrorCode == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AndesTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      return new AndesLayoutSnackbarBinding(rootView, bottomButton, errorCode, errorcodeThumbnail,
          rightButton, snackConstraint, snackbarContainerErrorCode, tvMessage);
    }
    // getResourceName turns the int id into package:type/entry text; an id unknown to the
    // resources would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
