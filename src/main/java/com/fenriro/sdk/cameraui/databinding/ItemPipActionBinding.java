/*
 * Wraps the item_pip_action layout, whose root is itself a TitledImageViewOneLine, so the binding
 * keeps only that root and does no child lookups. inflate passes the new view to bind, which casts
 * it. A root of another type throws ClassCastException.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.TitledImageViewOneLine;

import androidx.viewbinding.ViewBinding;

public final class ItemPipActionBinding implements ViewBinding {

    @NonNull
    private final TitledImageViewOneLine rootView;

    private ItemPipActionBinding(@NonNull TitledImageViewOneLine rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TitledImageViewOneLine getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPipActionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPipActionBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only provides layout params. Attaching happens below so that bind gets the
        // item view rather than the parent.
        View root = inflater.inflate(R.layout.item_pip_action, parent, false);
        // A true attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPipActionBinding bind(@NonNull View rootView) {
        // Casting null would succeed and wrap null, so a null root is rejected here with a
        // NullPointerException named rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ItemPipActionBinding((TitledImageViewOneLine) rootView);
    }
}
