/*
 * Ties the carousel layout to typed fields: a RecyclerView, an AndesTextView and an
 * AndesPagination, under a ConstraintLayout root that is also exposed as carouselContainer.
 * inflate builds the root detached, adds it to the parent only on request, and calls bind. bind
 * looks up the three children by id and throws a NullPointerException naming the first one it
 * can't find.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.pagination.AndesPagination;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesLayoutCarouselBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView andesCarouselRecyclerview;

  @NonNull
  public final AndesTextView andesTextview;

  /**
   * This is the same object as rootView; bind assigns it by casting the root.
   */
  @NonNull
  public final ConstraintLayout carouselContainer;

  @NonNull
  public final AndesPagination pageIndicator;

  private AndesLayoutCarouselBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView andesCarouselRecyclerview, @NonNull AndesTextView andesTextview,
      @NonNull ConstraintLayout carouselContainer, @NonNull AndesPagination pageIndicator) {
    this.rootView = rootView;
    this.andesCarouselRecyclerview = andesCarouselRecyclerview;
    this.andesTextview = andesTextview;
    this.carouselContainer = carouselContainer;
    this.pageIndicator = pageIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesLayoutCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params; attaching happens afterward, only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.andes_layout_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesLayoutCarouselBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.andes_carousel_recyclerview;
      RecyclerView andesCarouselRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (andesCarouselRecyclerview == null) {
        break missingId;
      }

      id = R.id.andesTextview;
      AndesTextView andesTextview = ViewBindings.findChildViewById(rootView, id);
      if (andesTextview == null) {
        break missingId;
      }

      // The root itself is this container, so it is cast rather than searched for. Because this
      // cast sits between the lookups, a missing recycler view or text view is reported before a
      // wrongly typed root.
      ConstraintLayout carouselContainer = (ConstraintLayout) rootView;

      id = R.id.pageIndicator;
      AndesPagination pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      return new AndesLayoutCarouselBinding((ConstraintLayout) rootView,
          andesCarouselRecyclerview, andesTextview, carouselContainer, pageIndicator);
    }
    // Example: if the recycler view and text view are found but pageIndicator is absent, id holds
    // pageIndicator's id and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
