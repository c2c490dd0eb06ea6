/*
 * Wraps the view_time_line_split layout, which consists of a single view exposed both as the root
 * and as splitView. bind does no id lookup and no cast, so it accepts any non-null View as the
 * root.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.cameraui.R;

import androidx.viewbinding.ViewBinding;

public final class ViewTimeLineSplitBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    /**
     * Same object as rootView, so any change made through it affects the root.
     */
    @NonNull
    public final View splitView;

    private ViewTimeLineSplitBinding(@NonNull View rootView, @NonNull View splitView) {
        this.rootView = rootView;
        this.splitView = splitView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewTimeLineSplitBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewTimeLineSplitBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only provides layout params. Attaching is done separately so that bind
        // receives the split view itself.
        View root = inflater.inflate(R.layout.view_time_line_split, parent, false);
        // A true attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewTimeLineSplitBinding bind(@NonNull View rootView) {
        // With no cast or lookup later, this check is the only thing keeping a binding from
        // wrapping a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        View splitView = rootView;
        return new ViewTimeLineSplitBinding(rootView, splitView);
    }
}
