/*
 * Wraps the item_camera_effect layout, whose root is itself a CheckableArEffectView, so the
 * binding holds only that root and looks up no children. inflate builds the view and hands it to
 * bind, which casts it. A root of any other type fails with ClassCastException.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.CheckableArEffectView;

import androidx.viewbinding.ViewBinding;

public final class ItemCameraEffectBinding implements ViewBinding {

    @NonNull
    private final CheckableArEffectView rootView;

    private ItemCameraEffectBinding(@NonNull CheckableArEffectView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public CheckableArEffectView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCameraEffectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCameraEffectBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params here. Attaching is done separately so that bind
        // receives the item view and not the parent.
        View root = inflater.inflate(R.layout.item_camera_effect, parent, false);
        // A true attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCameraEffectBinding bind(@NonNull View rootView) {
        // Casting null would succeed and yield a binding around null, so a null root is rejected
        // here with a NullPointerException named rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ItemCameraEffectBinding((CheckableArEffectView) rootView);
    }
}
