/*
 * Holds typed references to the views of the item_album layout: a rounded thumbnail, title and
 * count text views, and a center guideline. The inflate overloads create the tree and pass its
 * root to bind. bind finds each view by id in order and, at the first one missing, throws with
 * that id's name. The root must be a ConstraintLayout and is reachable only through getRoot.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.gallery.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemAlbumBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView albumItemImagesCountView;

    @NonNull
    public final RoundedImageView albumItemThumbnailView;

    @NonNull
    public final TextView albumItemTitleView;

    /**
     * A Guideline is a ConstraintLayout helper that other views constrain against; it is not
     * drawn.
     */
    @NonNull
    public final Guideline guidelineCenter;

    /**
     * Private, so instances come only from bind, once all four lookups have succeeded.
     */
    private ItemAlbumBinding(@NonNull ConstraintLayout rootView,
                             @NonNull TextView albumItemImagesCountView,
                             @NonNull RoundedImageView albumItemThumbnailView,
                             @NonNull TextView albumItemTitleView,
                             @NonNull Guideline guidelineCenter) {
        this.rootView = rootView;
        this.albumItemImagesCountView = albumItemImagesCountView;
        this.albumItemThumbnailView = albumItemThumbnailView;
        this.albumItemTitleView = albumItemTitleView;
        this.guidelineCenter = guidelineCenter;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAlbumBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout params from the layout file are not applied and the
        // view stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAlbumBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // Given a parent with attachToParent false, the parent only supplies layout params and the
        // caller adds the view, as containers that add their own children require.
        View root = inflater.inflate(R.layout.item_album, parent, false);
        // A true attachToParent requires a non-null parent; with null, addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAlbumBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup so the throw after the block can name it.
        int id;
        // Each failed lookup breaks out of this block to the throw; reaching the return means all
        // four views exist.
        missingId:
        {
            id = R.id.albumItemImagesCountView;
            TextView albumItemImagesCountView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (albumItemImagesCountView == null) {
                break missingId;
            }

            id = R.id.albumItemThumbnailView;
            // The cast throws ClassCastException if the view under this id is not a
            // RoundedImageView, before the null check runs.
            RoundedImageView albumItemThumbnailView = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
            if (albumItemThumbnailView == null) {
                break missingId;
            }

            id = R.id.albumItemTitleView;
            TextView albumItemTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (albumItemTitleView == null) {
                break missingId;
            }

            id = R.id.guidelineCenter;
            Guideline guidelineCenter = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (guidelineCenter == null) {
                break missingId;
            }

            // The root is cast only here, after the four lookups, so a non-ConstraintLayout root
            // fails at this point.
            return new ItemAlbumBinding((ConstraintLayout) rootView, albumItemImagesCountView,
                    albumItemThumbnailView, albumItemTitleView, guidelineCenter);
        }
        // Names the missing view in package:type/entry form, for example a name ending in
        // id/guidelineCenter.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
