/*
 * Binds an effect tile layout with a progress indicator, a download button, a bordered image and a
 * title. inflate adds the layout's contents directly into a required parent and binds that parent,
 * so the parent becomes the binding's root. bind looks up all four children by ID in a fixed order
 * and throws with the resource name of the first one missing.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.ui.R;
import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewCheckableEffectBinding implements ViewBinding {
    /**
     * The parent given to inflate, or the view given to bind; it is stored as a plain View with no
     * cast.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final CircularProgressIndicator downloadingAnimationView;

    @NonNull
    public final ImageView effectDownloadBtn;

    @NonNull
    public final BorderedImageView effectImageView;

    @NonNull
    public final TextView effectTitleView;

    private ViewCheckableEffectBinding(@NonNull View rootView,
            @NonNull CircularProgressIndicator downloadingAnimationView,
            @NonNull ImageView effectDownloadBtn, @NonNull BorderedImageView effectImageView,
            @NonNull TextView effectTitleView) {
        this.rootView = rootView;
        this.downloadingAnimationView = downloadingAnimationView;
        this.effectDownloadBtn = effectDownloadBtn;
        this.effectImageView = effectImageView;
        this.effectTitleView = effectTitleView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * A null parent is rejected at once, because the layout's views are inflated into it rather
     * than into a new root.
     */
    @NonNull
    public static ViewCheckableEffectBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.view_checkable_effect, parent);
        // Lookups run against the parent, so any matching IDs already present there are searched
        // as well as the newly added views.
        return bind(parent);
    }

    /**
     * Order of checks: progress indicator, download button, image, title. A missing view breaks
     * out of the labelled block with id set to its ID. A view found under an ID but of another
     * type fails the cast with ClassCastException instead.
     */
    @NonNull
    public static ViewCheckableEffectBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.downloadingAnimationView;
            CircularProgressIndicator downloadingAnimationView = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
            if (downloadingAnimationView == null) {
                break missingId;
            }

            id = R.id.effectDownloadBtn;
            ImageView effectDownloadBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (effectDownloadBtn == null) {
                break missingId;
            }

            id = R.id.effectImageView;
            BorderedImageView effectImageView = (BorderedImageView) ViewBindings.findChildViewById(rootView, id);
            if (effectImageView == null) {
                break missingId;
            }

            id = R.id.effectTitleView;
            TextView effectTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (effectTitleView == null) {
                break missingId;
            }

            return new ViewCheckableEffectBinding(rootView, downloadingAnimationView,
                    effectDownloadBtn, effectImageView, effectTitleView);
        }
        // Turns the failing numeric ID into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
