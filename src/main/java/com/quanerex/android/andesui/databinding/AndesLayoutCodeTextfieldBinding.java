/*
 * Gives typed access to the code textfield's views: the box container, the helper text, the icon
 * and the label. inflate adds the layout's views straight into the given parent and then binds
 * against that same parent, so the parent becomes the root this binding exposes. bind can also be
 * called on a tree that already holds these views. It looks up each child by ID and throws on the
 * first one it cannot find, so every field of a constructed instance is set.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanerex.android.andesui.R;

public final class AndesLayoutCodeTextfieldBinding implements ViewBinding {
  /**
   * Holds whatever view bind was given; when built through inflate this is the caller's parent,
   * which is why it is typed as plain View.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout andesTextfieldBoxCodeContainer;

  @NonNull
  public final TextView andesTextfieldCodeHelper;

  @NonNull
  public final SimpleDraweeView andesTextfieldCodeIcon;

  @NonNull
  public final TextView andesTextfieldCodeLabel;

  private AndesLayoutCodeTextfieldBinding(@NonNull View rootView,
      @NonNull LinearLayout andesTextfieldBoxCodeContainer,
      @NonNull TextView andesTextfieldCodeHelper,
      @NonNull SimpleDraweeView andesTextfieldCodeIcon,
      @NonNull TextView andesTextfieldCodeLabel) {
    this.rootView = rootView;
    this.andesTextfieldBoxCodeContainer = andesTextfieldBoxCodeContainer;
    this.andesTextfieldCodeHelper = andesTextfieldCodeHelper;
    this.andesTextfieldCodeIcon = andesTextfieldCodeIcon;
    this.andesTextfieldCodeLabel = andesTextfieldCodeLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AndesLayoutCodeTextfieldBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so this check makes a null parent fail at once with an
    // exception naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }

    // The two-argument inflate attaches the new views to parent; its return value is dropped
    // because bind searches parent for them.
    inflater.inflate(R.layout.andes_layout_code_textfield, parent);
    return bind(parent);
  }

  @NonNull
  public static AndesLayoutCodeTextfieldBinding bind(@NonNull View rootView) {
      // id always holds the last ID looked up, so when a lookup returns null and the block is
      // left, the message below names exactly that view; only the first missing view, in this
      // order, is reported.
      int id;
      missingId: {
          id = R.id.andes_textfield_box_code_container;
          // findChildViewById searches below rootView, never rootView itself, so each of these
          // views must sit inside the root.
          LinearLayout andesTextfieldBoxCodeContainer = ViewBindings.findChildViewById(rootView, id);
          if (andesTextfieldBoxCodeContainer == null) {
              break missingId;
          }
          id = R.id.andes_textfield_code_helper;
          TextView andesTextfieldCodeHelper = ViewBindings.findChildViewById(rootView, id);
          if (andesTextfieldCodeHelper == null) {
              break missingId;
          }
          id = R.id.andes_textfield_code_icon;
          SimpleDraweeView andesTextfieldCodeIcon = ViewBindings.findChildViewById(rootView, id);
          if (andesTextfieldCodeIcon == null) {
              break missingId;
          }
          id = R.id.andes_textfield_code_label;
          TextView andesTextfieldCodeLabel = ViewBindings.findChildViewById(rootView, id);
          if (andesTextfieldCodeLabel == null) {
              break missingId;
          }
          return new AndesLayoutCodeTextfieldBinding(rootView, andesTextfieldBoxCodeContainer,
              andesTextfieldCodeHelper, andesTextfieldCodeIcon, andesTextfieldCodeLabel);
      }
      // getResourceName expands the int ID to its package:id/name form; for example, a tree with
      // no label gives a message ending in id/andes_textfield_code_label.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
