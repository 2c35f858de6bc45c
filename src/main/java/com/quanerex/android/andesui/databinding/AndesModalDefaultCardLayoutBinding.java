/*
 * Gives typed access to the default card modal layout, whose LinearLayout root holds a close
 * button, a fixed button group and a nested single-content section. The inflate overloads pass the
 * inflated root to bind. bind also delegates to AndesModalSingleContentLayoutBinding.bind for the
 * nested section, so that section's own required children are checked as part of this bind.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanerex.android.andesui.R;

public final class AndesModalDefaultCardLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView andesModalCloseButton;

  @NonNull
  public final LinearLayout contentButtonGroupFixed;

  @NonNull
  public final AndesModalSingleContentLayoutBinding singleContent;

  private AndesModalDefaultCardLayoutBinding(@NonNull final LinearLayout rootView,
      @NonNull final AppCompatImageView andesModalCloseButton,
      @NonNull final LinearLayout contentButtonGroupFixed,
      @NonNull final AndesModalSingleContentLayoutBinding singleContent) {
    this.rootView = rootView;
    this.andesModalCloseButton = andesModalCloseButton;
    this.contentButtonGroupFixed = contentButtonGroupFixed;
    this.singleContent = singleContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesModalDefaultCardLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndesModalDefaultCardLayoutBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The view is attached only through addView, never by the inflater, so attachToParent true
    // with a null parent throws there.
    final View root = inflater.inflate(R.layout.andes_modal_default_card_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndesModalDefaultCardLayoutBinding bind(@NonNull final View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.andes_modal_close_button;
      final AppCompatImageView andesModalCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (andesModalCloseButton == null) {
        break missingId;
      }

      id = R.id.content_button_group_fixed;
      final LinearLayout contentButtonGroupFixed = ViewBindings.findChildViewById(rootView, id);
      if (contentButtonGroupFixed == null) {
        break missingId;
      }

      id = R.id.single_content;
      // Only the nested section's root is found here. Its title, subtitle, header, image header
      // and button group are looked up by the nested bind, which throws its own missing-view error
      // naming one of those ids.
      final View singleContent = ViewBindings.findChildViewById(rootView, id);
      if (singleContent == null) {
        break missingId;
      }
      final AndesModalSingleContentLayoutBinding binding_singleContent = AndesModalSingleContentLayoutBinding.bind(singleContent);

      // The root is cast to LinearLayout only after all three lookups and the nested bind succeed,
      // so a wrong root type shows up as a ClassCastException rather than a missing-id error.
      return new AndesModalDefaultCardLayoutBinding((LinearLayout) rootView,
          andesModalCloseButton, contentButtonGroupFixed, binding_singleContent);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
