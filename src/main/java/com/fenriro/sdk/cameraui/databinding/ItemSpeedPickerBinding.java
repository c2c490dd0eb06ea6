/*
 * Wraps the item_speed_picker layout, whose root is a single TextView, so the binding stores only
 * that root. inflate builds the view and bind casts it. A root that is not a TextView throws
 * ClassCastException.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.cameraui.R;

import androidx.viewbinding.ViewBinding;

public final class ItemSpeedPickerBinding implements ViewBinding {

    @NonNull
    private final TextView rootView;

    private ItemSpeedPickerBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSpeedPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSpeedPickerBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params. Attaching is done separately so that bind
        // receives the TextView itself.
        View root = inflater.inflate(R.layout.item_speed_picker, parent, false);
        // A true attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSpeedPickerBinding bind(@NonNull View rootView) {
        // Casting null would succeed, so a null root is stopped here with a NullPointerException
        // named rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ItemSpeedPickerBinding((TextView) rootView);
    }
}
