/*
 * Gives typed access to the item_pip_layout layout: a LinearLayout root holding a description
 * TextView and a BorderedImageView. bind finds the two children in order and stops at the first
 * missing one, throwing a NullPointerException with its resource name. The root is exposed both
 * through getRoot and as pipLayoutSettingParent.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.BorderedImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemPipLayoutBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView pipLayoutSettingDescription;

    @NonNull
    public final BorderedImageView pipLayoutSettingImage;

    /**
     * Same object as the root, not a child view.
     */
    @NonNull
    public final LinearLayout pipLayoutSettingParent;

    /**
     * Private, so bind is the only way to build a binding, and only after both lookups succeeded.
     */
    private ItemPipLayoutBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView pipLayoutSettingDescription,
            @NonNull BorderedImageView pipLayoutSettingImage,
            @NonNull LinearLayout pipLayoutSettingParent) {
        this.rootView = rootView;
        this.pipLayoutSettingDescription = pipLayoutSettingDescription;
        this.pipLayoutSettingImage = pipLayoutSettingImage;
        this.pipLayoutSettingParent = pipLayoutSettingParent;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPipLayoutBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach set to false gives the root layout params from parent while
        // still returning the root for bind.
        View root = inflater.inflate(R.layout.item_pip_layout, parent, false);
        // A true attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPipLayoutBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first, so a missing view can be named in the error.
        int id;
        // A break from this block falls through to the error after it, with id left at the id that
        // was not found.
        missingId: {
            id = R.id.pipLayoutSettingDescription;
            TextView pipLayoutSettingDescription = ViewBindings.findChildViewById(rootView, id);
            if (pipLayoutSettingDescription == null) {
                break missingId;
            }

            id = R.id.pipLayoutSettingImage;
            BorderedImageView pipLayoutSettingImage = ViewBindings.findChildViewById(rootView, id);
            if (pipLayoutSettingImage == null) {
                break missingId;
            }

            // The root cast happens only after both children were found, so a missing child is
            // reported before a wrong root type would raise ClassCastException.
            LinearLayout pipLayoutSettingParent = (LinearLayout) rootView;

            return new ItemPipLayoutBinding((LinearLayout) rootView, pipLayoutSettingDescription,
                    pipLayoutSettingImage, pipLayoutSettingParent);
        }
        // Example: if the image is absent, id was last set to R.id.pipLayoutSettingImage, and that
        // id's full resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
