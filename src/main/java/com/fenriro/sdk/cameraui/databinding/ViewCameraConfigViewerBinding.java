/*
 * Gives typed access to the view_camera_config_viewer layout: a LinearLayout root holding a close
 * AppCompatImageView and a TextView. The root is exposed both through getRoot and as
 * cameraConfigViewerParentView. bind checks the close view first, then casts the root, then checks
 * the text. It throws a NullPointerException naming the first id it could not find.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenriro.sdk.cameraui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewCameraConfigViewerBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView cameraConfigViewerCloseView;

    /**
     * Same object as the root returned by getRoot, not a nested layout.
     */
    @NonNull
    public final LinearLayout cameraConfigViewerParentView;

    @NonNull
    public final TextView cameraConfigViewerText;

    /**
     * Private, so only bind creates instances, after both lookups have passed.
     */
    private ViewCameraConfigViewerBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppCompatImageView cameraConfigViewerCloseView,
            @NonNull LinearLayout cameraConfigViewerParentView,
            @NonNull TextView cameraConfigViewerText) {
        this.rootView = rootView;
        this.cameraConfigViewerCloseView = cameraConfigViewerCloseView;
        this.cameraConfigViewerParentView = cameraConfigViewerParentView;
        this.cameraConfigViewerText = cameraConfigViewerText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewCameraConfigViewerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewCameraConfigViewerBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach set to false gives the root layout params from parent while
        // still returning the root to bind.
        View root = inflater.inflate(R.layout.view_camera_config_viewer, parent, false);
        // A true attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewCameraConfigViewerBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first, so a missing view can be named in the error.
        int id;
        // A break from this block skips the return and reaches the error below, with id set to the
        // id that was missing.
        missingId: {
            id = R.id.cameraConfigViewerCloseView;
            AppCompatImageView cameraConfigViewerCloseView = ViewBindings.findChildViewById(rootView, id);
            if (cameraConfigViewerCloseView == null) {
                break missingId;
            }

            // The cast sits between the two lookups. A missing close view is reported first, and a
            // root that is not a LinearLayout fails with ClassCastException before the text lookup
            // runs.
            LinearLayout cameraConfigViewerParentView = (LinearLayout) rootView;

            id = R.id.cameraConfigViewerText;
            TextView cameraConfigViewerText = ViewBindings.findChildViewById(rootView, id);
            if (cameraConfigViewerText == null) {
                break missingId;
            }

            return new ViewCameraConfigViewerBinding((LinearLayout) rootView,
                    cameraConfigViewerCloseView, cameraConfigViewerParentView, cameraConfigViewerText);
        }
        // Example: if the text view is absent, id was last set to R.id.cameraConfigViewerText, and
        // that id's full resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
