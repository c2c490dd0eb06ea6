/*
 * Gives typed access to the item_simple_gallery_thumb layout: a ConstraintLayout root with a
 * ThrobberView and a CheckableThumbView inside it. bind looks both views up by id, throwing a
 * NullPointerException that names the first one missing, and only then casts the root. The root
 * has no separate public field and is reached only through getRoot.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.CheckableThumbView;
import com.fenriro.sdk.core.ui.widget.ThrobberView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemSimpleGalleryThumbBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ThrobberView checkableThumbTrobber;

    @NonNull
    public final CheckableThumbView checkableThumbView;

    /**
     * Private, so instances come only from bind after both children were found.
     */
    private ItemSimpleGalleryThumbBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ThrobberView checkableThumbTrobber,
            @NonNull CheckableThumbView checkableThumbView) {
        this.rootView = rootView;
        this.checkableThumbTrobber = checkableThumbTrobber;
        this.checkableThumbView = checkableThumbView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSimpleGalleryThumbBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSimpleGalleryThumbBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach set to false lets parent supply the root's layout params, and
        // bind still receives the root rather than the parent.
        View root = inflater.inflate(R.layout.item_simple_gallery_thumb, parent, false);
        // A true attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSimpleGalleryThumbBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first, so a missing view can be named in the error.
        int id;
        // A break from this block skips the return and reaches the error below, with id holding
        // the id that failed.
        missingId: {
            id = R.id.checkableThumbTrobber;
            ThrobberView checkableThumbTrobber = ViewBindings.findChildViewById(rootView, id);
            if (checkableThumbTrobber == null) {
                break missingId;
            }

            id = R.id.checkableThumbView;
            CheckableThumbView checkableThumbView = ViewBindings.findChildViewById(rootView, id);
            if (checkableThumbView == null) {
                break missingId;
            }

            // The root cast comes last, so a root that is not a ConstraintLayout fails with
            // ClassCastException only after both children were found.
            return new ItemSimpleGalleryThumbBinding((ConstraintLayout) rootView,
                    checkableThumbTrobber, checkableThumbView);
        }
        // Example: if the thumb view is absent, id was last set to R.id.checkableThumbView, and
        // the message ends with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
