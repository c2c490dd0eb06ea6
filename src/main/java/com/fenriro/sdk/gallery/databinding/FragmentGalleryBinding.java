/*
 * Holds typed references to the views of the fragment_gallery layout. An inflate overload builds
 * the view tree and passes its root to bind. bind finds each required child by id and then either
 * returns an instance carrying them all or throws, naming the id it could not find. The root must
 * be a ConstraintLayout because bind casts it, and it is exposed both through getRoot and as
 * galleryParentView. Lookups happen only in bind; after that, callers read the public final fields
 * directly.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.core.ui.widget.ThrobberView;
import com.fenriro.sdk.gallery.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentGalleryBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView galleryEmptyTitleView;

    @NonNull
    public final LinearLayout galleryEmptyView;

    /**
     * Same object as the root view; bind takes it from rootView by a cast rather than by an id
     * lookup.
     */
    @NonNull
    public final ConstraintLayout galleryParentView;

    @NonNull
    public final RecyclerView galleryRecyclerView;

    @NonNull
    public final ThrobberView loadingTrobber;

    private FragmentGalleryBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull TextView galleryEmptyTitleView,
                                   @NonNull LinearLayout galleryEmptyView,
                                   @NonNull ConstraintLayout galleryParentView,
                                   @NonNull RecyclerView galleryRecyclerView,
                                   @NonNull ThrobberView loadingTrobber) {
        this.rootView = rootView;
        this.galleryEmptyTitleView = galleryEmptyTitleView;
        this.galleryEmptyView = galleryEmptyView;
        this.galleryParentView = galleryParentView;
        this.galleryRecyclerView = galleryRecyclerView;
        this.loadingTrobber = loadingTrobber;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no parent to build layout params from, so the root's
        // layout attributes are not applied and the view comes back detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is passed as false even when attaching, because inflate with attach true returns
        // the parent instead of the layout root that bind needs; parent, if given, still supplies
        // the root's layout params.
        View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
        // A true attachToParent requires a non-null parent; with a null parent, the addView call
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGalleryBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break the message below can name the
        // view that was missing.
        int id;
        // Each failed lookup breaks out of this block to the throw after it; reaching the return
        // means every required view was found.
        missingId:
        {
            id = R.id.galleryEmptyTitleView;
            // findChildViewById searches the descendants of rootView, not rootView itself; if a
            // view with this id exists but is not a TextView, the cast throws ClassCastException
            // before the null check.
            TextView galleryEmptyTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (galleryEmptyTitleView == null) {
                break missingId;
            }

            id = R.id.galleryEmptyView;
            LinearLayout galleryEmptyView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (galleryEmptyView == null) {
                break missingId;
            }

            // There is no lookup here because this field is the root itself, so a root that is not
            // a ConstraintLayout fails here with ClassCastException.
            ConstraintLayout galleryParentView = (ConstraintLayout) rootView;

            id = R.id.galleryRecyclerView;
            RecyclerView galleryRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (galleryRecyclerView == null) {
                break missingId;
            }

            id = R.id.loadingTrobber;
            ThrobberView loadingTrobber = (ThrobberView) ViewBindings.findChildViewById(rootView, id);
            if (loadingTrobber == null) {
                break missingId;
            }

            return new FragmentGalleryBinding((ConstraintLayout) rootView, galleryEmptyTitleView,
                    galleryEmptyView, galleryParentView, galleryRecyclerView, loadingTrobber);
        }
        // Turns the numeric id into its full resource name in package:type/entry form, for example
        // a name ending in id/loadingTrobber when that view was not found.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null keeps the @NonNull result of bind, so no instance is
        // built with a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
