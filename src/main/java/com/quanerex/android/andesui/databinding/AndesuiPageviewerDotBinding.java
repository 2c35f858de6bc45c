/*
 * Wraps the view inflated from the page-viewer dot layout, whose root is a single ImageView, so
 * callers get it typed through getRoot. Both inflate overloads end in bind, which does the cast;
 * the one-argument form inflates with no parent.
 */
package com.quanerex.android.andesui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quanerex.android.andesui.R;

public final class AndesuiPageviewerDotBinding implements ViewBinding {
    @NonNull
    private final ImageView rootView;

    private AndesuiPageviewerDotBinding(@NonNull ImageView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public ImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static AndesuiPageviewerDotBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AndesuiPageviewerDotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is never told to attach, so it returns the inflated root itself; attaching
        // is left to addView below.
        View root = inflater.inflate(R.layout.andesui_pageviewer_dot, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AndesuiPageviewerDotBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException when the given view is not an ImageView.
        return new AndesuiPageviewerDotBinding((ImageView) rootView);
    }
}
