/*
 * Wraps a caption preview row whose layout root is itself the TextView, so getRoot and
 * captionsSegment return the same object. bind casts the given view instead of searching its
 * children.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;

public final class CaptionsPreviewListItemBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView captionsSegment;

    private CaptionsPreviewListItemBinding(@NonNull TextView rootView,
            @NonNull TextView captionsSegment) {
        this.rootView = rootView;
        this.captionsSegment = captionsSegment;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static CaptionsPreviewListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CaptionsPreviewListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.captions_preview_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CaptionsPreviewListItemBinding bind(@NonNull View rootView) {
        // This explicit check makes a null root fail with a NullPointerException whose message
        // names the parameter, in spite of the NonNull annotation.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a TextView fails here with ClassCastException. No child lookup
        // happens, so this binding never throws the missing-view error.
        TextView captionsSegment = (TextView) rootView;

        return new CaptionsPreviewListItemBinding((TextView) rootView, captionsSegment);
    }
}
