/*
 * Holds typed references to the views of the item_selected_gallery_thumbnail layout: a delete
 * image, a duration label and a rounded thumbnail. The inflate overloads build the tree and pass
 * its root to bind. bind finds the three children by id in order and throws with the first missing
 * id's name, or otherwise returns the instance. The root must be a ConstraintLayout and is
 * reachable only through getRoot.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.gallery.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemSelectedGalleryThumbnailBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView selectedDeleteButton;

    @NonNull
    public final TextView selectedDurationLabelView;

    @NonNull
    public final RoundedImageView selectedThumbnailImageView;

    /**
     * Private, so instances come only from bind after all three lookups succeed.
     */
    private ItemSelectedGalleryThumbnailBinding(@NonNull ConstraintLayout rootView,
                                                @NonNull ImageView selectedDeleteButton,
                                                @NonNull TextView selectedDurationLabelView,
                                                @NonNull RoundedImageView selectedThumbnailImageView) {
        this.rootView = rootView;
        this.selectedDeleteButton = selectedDeleteButton;
        this.selectedDurationLabelView = selectedDurationLabelView;
        this.selectedThumbnailImageView = selectedThumbnailImageView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSelectedGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout params are not applied and the view is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSelectedGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so that the inflated layout root, not the parent, is returned and passed
        // to bind.
        View root = inflater.inflate(R.layout.item_selected_gallery_thumbnail, parent, false);
        // A true attachToParent requires a non-null parent; otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSelectedGalleryThumbnailBinding bind(@NonNull View rootView) {
        // Keeps the id of the lookup in progress for the error message after the block.
        int id;
        // Each failed lookup breaks to the throw; reaching the return means all three were found.
        missingId:
        {
            id = R.id.selectedDeleteButton;
            // The cast throws ClassCastException if the view with this id is not an ImageView,
            // before the null check.
            ImageView selectedDeleteButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (selectedDeleteButton == null) {
                break missingId;
            }

            id = R.id.selectedDurationLabelView;
            TextView selectedDurationLabelView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (selectedDurationLabelView == null) {
                break missingId;
            }

            id = R.id.selectedThumbnailImageView;
            RoundedImageView selectedThumbnailImageView = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
            if (selectedThumbnailImageView == null) {
                break missingId;
            }

            // The root is cast only here, after the lookups, so a root that is not a
            // ConstraintLayout fails at this point.
            return new ItemSelectedGalleryThumbnailBinding((ConstraintLayout) rootView,
                    selectedDeleteButton, selectedDurationLabelView, selectedThumbnailImageView);
        }
        // Gives the resource name of the missing id, for example one ending in
        // id/selectedDeleteButton.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
