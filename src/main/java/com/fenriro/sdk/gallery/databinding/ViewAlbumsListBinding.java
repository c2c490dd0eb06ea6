/*
 * Binds the view_albums_list layout, whose root is a FrameLayout, to typed references. The root is
 * exposed both through getRoot and as albumsParentView, and one RecyclerView is found by id.
 * inflate creates the tree and passes its root to bind, which throws with the list's resource name
 * if the list is absent.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.gallery.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewAlbumsListBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout albumsParentView;

    @NonNull
    public final RecyclerView albumsRecyclerView;

    private ViewAlbumsListBinding(@NonNull FrameLayout rootView,
                                  @NonNull FrameLayout albumsParentView,
                                  @NonNull RecyclerView albumsRecyclerView) {
        this.rootView = rootView;
        this.albumsParentView = albumsParentView;
        this.albumsRecyclerView = albumsRecyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewAlbumsListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout params are not applied and the view stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewAlbumsListBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so that the layout root, which bind needs, is returned instead of the
        // parent.
        View root = inflater.inflate(R.layout.view_albums_list, parent, false);
        // A true attachToParent with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewAlbumsListBinding bind(@NonNull View rootView) {
        // The cast comes before the lookup, so a root that is not a FrameLayout throws
        // ClassCastException before the list is searched for.
        FrameLayout albumsParentView = (FrameLayout) rootView;

        // With only one child to find, the missing-view check is done inline, without a labeled
        // block.
        int id = R.id.albumsRecyclerView;
        RecyclerView albumsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (albumsRecyclerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // rootView is passed twice, as the root and as albumsParentView, so both fields point at
        // the same view.
        return new ViewAlbumsListBinding((FrameLayout) rootView, albumsParentView, albumsRecyclerView);
    }
}
