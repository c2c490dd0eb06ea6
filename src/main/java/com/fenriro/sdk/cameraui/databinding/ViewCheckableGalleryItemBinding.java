/*
 * Binds view_checkable_gallery_item by inflating it straight into a given parent, so the parent
 * becomes the binding's root. There is no overload without a parent and no attach flag: the
 * layout's views are always added to parent. bind then finds the duration TextView and
 * BorderedImageView among the parent's children, throwing a NullPointerException that names the
 * first one missing.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.BorderedImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewCheckableGalleryItemBinding implements ViewBinding {

    /**
     * A plain View holding whatever parent was passed to inflate or bind; its type is not fixed by
     * the layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView durationView;

    @NonNull
    public final BorderedImageView thumbImageView;

    private ViewCheckableGalleryItemBinding(
            @NonNull View rootView,
            @NonNull TextView durationView,
            @NonNull BorderedImageView thumbImageView) {
        this.rootView = rootView;
        this.durationView = durationView;
        this.thumbImageView = thumbImageView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewCheckableGalleryItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        // A parent is required because the inflated views are always added to it, so null fails
        // here with a NullPointerException named parent.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the new views to parent, and bind is then handed
        // parent, where those views now live.
        inflater.inflate(R.layout.view_checkable_gallery_item, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewCheckableGalleryItemBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first, so a missing view can be named in the error.
        int id;
        // A break from this block reaches the error below, with id holding the id that was not
        // found.
        missingId: {
            id = R.id.durationView;
            TextView durationView = ViewBindings.findChildViewById(rootView, id);
            if (durationView == null) {
                break missingId;
            }

            id = R.id.thumbImageView;
            BorderedImageView thumbImageView = ViewBindings.findChildViewById(rootView, id);
            if (thumbImageView == null) {
                break missingId;
            }

            return new ViewCheckableGalleryItemBinding(rootView, durationView, thumbImageView);
        }
        // Example: if the thumbnail is absent, id was last set to R.id.thumbImageView, and the
        // message ends with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
