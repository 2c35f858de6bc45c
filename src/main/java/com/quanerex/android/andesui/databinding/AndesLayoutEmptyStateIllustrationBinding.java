/*
 * Binds the views of the andes_layout_empty_state_illustration layout to typed fields, so callers
 * need no findViewById calls. inflate adds the layout's views into a required parent and then
 * passes that parent to bind, so the parent becomes the root. bind looks up the four ids in a
 * fixed order and either builds the binding or throws on the first missing one.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesLayoutEmptyStateIllustrationBinding implements ViewBinding {
  /**
   * Holds the view passed to bind; after inflate this is the caller's parent, not a view created
   * from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout andesEmptystatesContaineraction;

  @NonNull
  public final AndesTextView andesEmptystatesDescription;

  @NonNull
  public final ImageView andesEmptystatesImageasset;

  @NonNull
  public final AndesTextView andesEmptystatesTitle;

  private AndesLayoutEmptyStateIllustrationBinding(@NonNull View rootView,
      @NonNull FrameLayout andesEmptystatesContaineraction,
      @NonNull AndesTextView andesEmptystatesDescription,
      @NonNull ImageView andesEmptystatesImageasset, @NonNull AndesTextView andesEmptystatesTitle) {
    // Only bind calls this constructor, and only after all four lookups returned a view, which is
    // what keeps the non-null field annotations true.
    this.rootView = rootView;
    this.andesEmptystatesContaineraction = andesEmptystatesContaineraction;
    this.andesEmptystatesDescription = andesEmptystatesDescription;
    this.andesEmptystatesImageasset = andesEmptystatesImageasset;
    this.andesEmptystatesTitle = andesEmptystatesTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutEmptyStateIllustrationBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent", before the inflater is used, even though
    // the parameter is annotated non-null.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, LayoutInflater attaches the inflated views to
    // parent, which is why bind then searches from parent.
    inflater.inflate(R.layout.andes_layout_empty_state_illustration, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutEmptyStateIllustrationBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id at the first missing view; for
    // example, if only the title is absent, three lookups pass and id ends as
    // R.id.andes_emptystates_title.
    missingId: {
      id = R.id.andes_emptystates_containeraction;
      FrameLayout andesEmptystatesContaineraction = ViewBindings.findChildViewById(rootView, id);
      if (andesEmptystatesContaineraction == null) {
        break missingId;
      }

      id = R.id.andes_emptystates_description;
      AndesTextView andesEmptystatesDescription = ViewBindings.findChildViewById(rootView, id);
      if (andesEmptystatesDescription == null) {
        break missingId;
      }

      id = R.id.andes_emptystates_imageasset;
      ImageView andesEmptystatesImageasset = ViewBindings.findChildViewById(rootView, id);
      if (andesEmptystatesImageasset == null) {
        break missingId;
      }

      id = R.id.andes_emptystates_title;
      AndesTextView andesEmptystatesTitle = ViewBindings.findChildViewById(rootView, id);
      if (andesEmptystatesTitle == null) {
        break missingId;
      }

      return new AndesLayoutEmptyStateIllustrationBinding(rootView,
          andesEmptystatesContaineraction, andesEmptystatesDescription, andesEmptystatesImageasset,
          andesEmptystatesTitle);
    }
    // getResourceName turns the numeric id back into its full resource name, so the message names
    // the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
