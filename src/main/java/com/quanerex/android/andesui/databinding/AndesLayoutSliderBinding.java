/*
 * Binds the slider layout: a Material Slider, title and value-label text views, and left and right
 * frames. inflate adds the layout's views into the caller's parent and treats that parent as the
 * root. bind then searches the parent's children for the five required ids in a fixed order. Any
 * absent id ends the search and produces a NullPointerException carrying its resource name.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;
import com.quanerex.android.andesui.R;
import com.quanerex.android.andesui.textview.AndesTextView;

public final class AndesLayoutSliderBinding implements ViewBinding {
  /**
   * Holds the parent given to inflate, or whatever view was passed to bind directly; it is never
   * cast, so any View type is accepted.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Slider andesSlider;

  @NonNull
  public final AndesTextView andesSliderLabelValue;

  @NonNull
  public final FrameLayout andesSliderLeftComponent;

  @NonNull
  public final FrameLayout andesSliderRightComponent;

  @NonNull
  public final AndesTextView andesSliderTitle;

  private AndesLayoutSliderBinding(@NonNull View rootView, @NonNull Slider andesSlider,
      @NonNull AndesTextView andesSliderLabelValue,
      @NonNull FrameLayout andesSliderLeftComponent,
      @NonNull FrameLayout andesSliderRightComponent, @NonNull AndesTextView andesSliderTitle) {
    this.rootView = rootView;
    this.andesSlider = andesSlider;
    this.andesSliderLabelValue = andesSliderLabelValue;
    this.andesSliderLeftComponent = andesSliderLeftComponent;
    this.andesSliderRightComponent = andesSliderRightComponent;
    this.andesSliderTitle = andesSliderTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutSliderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects null early with the message parent; the annotation alone does not stop a Java caller
    // from passing it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.andes_layout_slider, parent);
    // The inflated views now sit inside parent, so parent, not any returned view, is handed to
    // bind as the root to search.
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutSliderBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in "id".
    int id;
    // Lookups search below rootView, never rootView itself, so the root cannot stand in for any of
    // these five ids. Finding four views and missing only the title still throws, naming the title
    // id.
    missingId: {
      id = R.id.andes_slider;
      Slider andesSlider = ViewBindings.findChildViewById(rootView, id);
      if (andesSlider == null) {
        break missingId;
      }

      id = R.id.andes_slider_label_value;
      AndesTextView andesSliderLabelValue = ViewBindings.findChildViewById(rootView, id);
      if (andesSliderLabelValue == null) {
        break missingId;
      }

      id = R.id.andes_slider_left_component;
      FrameLayout andesSliderLeftComponent = ViewBindings.findChildViewById(rootView, id);
      if (andesSliderLeftComponent == null) {
        break missingId;
      }

      id = R.id.andes_slider_right_component;
      FrameLayout andesSliderRightComponent = ViewBindings.findChildViewById(rootView, id);
      if (andesSliderRightComponent == null) {
        break missingId;
      }

      id = R.id.andes_slider_title;
      AndesTextView andesSliderTitle = ViewBindings.findChildViewById(rootView, id);
      if (andesSliderTitle == null) {
        break missingId;
      }

      return new AndesLayoutSliderBinding(rootView, andesSlider, andesSliderLabelValue,
          andesSliderLeftComponent, andesSliderRightComponent, andesSliderTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
