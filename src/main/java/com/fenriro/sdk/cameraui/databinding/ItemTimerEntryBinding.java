/*
 * Wraps the item_timer_entry layout, whose root is a single TextView, so the binding holds just
 * that root and looks up no children. inflate hands the new view to bind, which casts it. Any
 * other root type throws ClassCastException.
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

public final class ItemTimerEntryBinding implements ViewBinding {

    @NonNull
    private final TextView rootView;

    private ItemTimerEntryBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTimerEntryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTimerEntryBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params. Attaching happens below so that bind gets the
        // TextView and not the parent.
        View root = inflater.inflate(R.layout.item_timer_entry, parent, false);
        // A true attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTimerEntryBinding bind(@NonNull View rootView) {
        // Casting null would succeed, so a null root is rejected here with a NullPointerException
        // named rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ItemTimerEntryBinding((TextView) rootView);
    }
}
