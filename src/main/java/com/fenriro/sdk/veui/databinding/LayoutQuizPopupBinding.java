/*
 * Binds layout_quiz_popup, whose whole layout is one TextView. That view is both the root and
 * popup, so bind does no ID lookup and only casts.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;

public final class LayoutQuizPopupBinding implements ViewBinding {

    private final TextView rootView;

    /**
     * Same instance as rootView.
     */
    public final TextView popup;

    private LayoutQuizPopupBinding(final TextView rootView, final TextView popup) {
        this.rootView = rootView;
        this.popup = popup;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static LayoutQuizPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutQuizPopupBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
        // attachToRoot stays false so the TextView itself reaches bind; addView attaches it only
        // when asked.
        final View view = inflater.inflate(R.layout.layout_quiz_popup, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static LayoutQuizPopupBinding bind(View rootView) {
        // Casting null succeeds in Java, so without this check a null root would produce a binding
        // full of nulls.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        } else {
            // Any view that is not a TextView throws ClassCastException here.
            final TextView textView = (TextView) rootView;
            return new LayoutQuizPopupBinding(textView, textView);
        }
    }
}
