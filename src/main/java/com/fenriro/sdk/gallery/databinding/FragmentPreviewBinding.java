/*
 * Holds typed references to five child views of the fragment_preview layout: an action button, a
 * blur view, a rounded container, an image view and a video surface. inflate creates the tree and
 * passes its root to bind. bind looks each child up by id, throws with the name of the first
 * missing id, and otherwise builds the instance. The root must be a ConstraintLayout; it has no
 * field of its own and is reachable only through getRoot.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.core.ui.widget.RoundedConstraintLayout;
import com.fenriro.sdk.core.ui.widget.blur.BlurView;
import com.fenriro.sdk.gallery.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentPreviewBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView previewActionBtn;

    @NonNull
    public final BlurView previewBlurView;

    /**
     * Found by id among the root's descendants, so it is a view distinct from the root.
     */
    @NonNull
    public final RoundedConstraintLayout previewContainer;

    @NonNull
    public final ImageView previewImageView;

    /**
     * A SurfaceView draws into its own surface, which is usable only after its holder reports it
     * created; building this binding does not create it.
     */
    @NonNull
    public final SurfaceView previewVideoSurface;

    /**
     * Private, so bind is the only place that constructs an instance, and only after all five
     * lookups succeed.
     */
    private FragmentPreviewBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull TextView previewActionBtn,
                                   @NonNull BlurView previewBlurView,
                                   @NonNull RoundedConstraintLayout previewContainer,
                                   @NonNull ImageView previewImageView,
                                   @NonNull SurfaceView previewVideoSurface) {
        this.rootView = rootView;
        this.previewActionBtn = previewActionBtn;
        this.previewBlurView = previewBlurView;
        this.previewContainer = previewContainer;
        this.previewImageView = previewImageView;
        this.previewVideoSurface = previewVideoSurface;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so no parent layout params are applied and the view is left
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so that inflate returns the layout's own root, which bind needs; when
        // attaching is requested, addView below does it.
        View root = inflater.inflate(R.layout.fragment_preview, parent, false);
        // A true attachToParent needs a non-null parent, otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPreviewBinding bind(@NonNull View rootView) {
        // Keeps the id of the lookup in progress for the error message after the block.
        int id;
        // Any failed lookup breaks out of this block; only when all five are found does control
        // reach the return.
        missingId:
        {
            id = R.id.previewActionBtn;
            // A view with this id but of another class fails the cast with ClassCastException
            // before the null check.
            TextView previewActionBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (previewActionBtn == null) {
                break missingId;
            }

            id = R.id.previewBlurView;
            BlurView previewBlurView = (BlurView) ViewBindings.findChildViewById(rootView, id);
            if (previewBlurView == null) {
                break missingId;
            }

            id = R.id.previewContainer;
            RoundedConstraintLayout previewContainer = (RoundedConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (previewContainer == null) {
                break missingId;
            }

            id = R.id.previewImageView;
            ImageView previewImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (previewImageView == null) {
                break missingId;
            }

            id = R.id.previewVideoSurface;
            SurfaceView previewVideoSurface = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
            if (previewVideoSurface == null) {
                break missingId;
            }

            // The root is cast only here, so a root that is not a ConstraintLayout throws
            // ClassCastException after all five lookups have passed.
            return new FragmentPreviewBinding((ConstraintLayout) rootView, previewActionBtn,
                    previewBlurView, previewContainer, previewImageView, previewVideoSurface);
        }
        // Resolves the numeric id to its resource name, for example one ending in
        // id/previewVideoSurface, for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
