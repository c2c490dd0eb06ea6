/*
 * Holds typed references to the views of the item_gallery_thumbnail layout: a duration label, a
 * RadioButtonWithNumber, a FrameLayout and a rounded thumbnail image. The inflate overloads build
 * the tree and pass its root to bind. bind looks the four children up by id in order and throws
 * with the first missing id's name; otherwise it builds the instance. The root must be a
 * ConstraintLayout and is reachable only through getRoot.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.gallery.R;
import com.fenriro.sdk.gallery.ui.widget.RadioButtonWithNumber;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemGalleryThumbnailBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView durationLabelView;

    @NonNull
    public final RadioButtonWithNumber selectRadioBtn;

    @NonNull
    public final FrameLayout selectRadioBtnContainer;

    @NonNull
    public final RoundedImageView thumbnailImageView;

    /**
     * Private, so instances exist only after bind has found all four views.
     */
    private ItemGalleryThumbnailBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull TextView durationLabelView,
                                        @NonNull RadioButtonWithNumber selectRadioBtn,
                                        @NonNull FrameLayout selectRadioBtnContainer,
                                        @NonNull RoundedImageView thumbnailImageView) {
        this.rootView = rootView;
        this.durationLabelView = durationLabelView;
        this.selectRadioBtn = selectRadioBtn;
        this.selectRadioBtnContainer = selectRadioBtnContainer;
        this.thumbnailImageView = thumbnailImageView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means no parent layout params are applied and the root is returned
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so that inflate returns the layout root itself, which is what bind
        // expects; parent, if not null, still provides layout params.
        View root = inflater.inflate(R.layout.item_gallery_thumbnail, parent, false);
        // A true attachToParent with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemGalleryThumbnailBinding bind(@NonNull View rootView) {
        // Tracks the id being looked up so that the message after the block names the missing
        // view.
        int id;
        // A failed lookup breaks to the throw below; only success on all four reaches the return.
        missingId:
        {
            id = R.id.durationLabelView;
            // findChildViewById searches below the root, not the root itself, so this id must
            // belong to a descendant.
            TextView durationLabelView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (durationLabelView == null) {
                break missingId;
            }

            id = R.id.selectRadioBtn;
            // If the view under this id is not a RadioButtonWithNumber, the cast throws
            // ClassCastException rather than reaching the null check.
            RadioButtonWithNumber selectRadioBtn = (RadioButtonWithNumber) ViewBindings.findChildViewById(rootView, id);
            if (selectRadioBtn == null) {
                break missingId;
            }

            id = R.id.selectRadioBtnContainer;
            FrameLayout selectRadioBtnContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (selectRadioBtnContainer == null) {
                break missingId;
            }

            id = R.id.thumbnailImageView;
            RoundedImageView thumbnailImageView = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImageView == null) {
                break missingId;
            }

            // The root is cast only here, after the lookups, so a non-ConstraintLayout root fails
            // last.
            return new ItemGalleryThumbnailBinding((ConstraintLayout) rootView, durationLabelView,
                    selectRadioBtn, selectRadioBtnContainer, thumbnailImageView);
        }
        // Converts the numeric id to its resource name, for example one ending in
        // id/selectRadioBtnContainer, for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
