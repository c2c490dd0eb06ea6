/*
 * Binds the volume editing bottom sheet: a CustomFrameLayout root, a ConstraintLayout, a
 * LinearLayout, an ImageView, an AppCompatSeekBar and four TextViews. bind takes backgroundView
 * from the root itself by a cast and finds the other eight children by id. It throws for the first
 * child missing and builds the holder only when all are found.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.core.ui.widget.CustomFrameLayout;
import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EditVolumeBottomSheetBinding implements ViewBinding {
    /**
     * This is the same object as backgroundView; both fields refer to the view returned by the
     * inflater or passed to bind.
     */
    @NonNull
    private final CustomFrameLayout rootView;

    /**
     * Not found by id. bind casts the root to get it, so a change made through either this field
     * or getRoot affects the same view.
     */
    @NonNull
    public final CustomFrameLayout backgroundView;

    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final ConstraintLayout containerView;

    @NonNull
    public final TextView editVolumeTypeView;

    @NonNull
    public final TextView saveButton;

    @NonNull
    public final LinearLayout volumeContainer;

    @NonNull
    public final ImageView volumeIcon;

    @NonNull
    public final AppCompatSeekBar volumeSeekbar;

    @NonNull
    public final TextView volumeValueTV;

    /**
     * Four parameters are TextViews, so their order must match the call in bind. A swap compiles
     * but binds the wrong views.
     */
    private EditVolumeBottomSheetBinding(@NonNull CustomFrameLayout rootView,
            @NonNull CustomFrameLayout backgroundView, @NonNull TextView cancelButton,
            @NonNull ConstraintLayout containerView, @NonNull TextView editVolumeTypeView,
            @NonNull TextView saveButton, @NonNull LinearLayout volumeContainer,
            @NonNull ImageView volumeIcon, @NonNull AppCompatSeekBar volumeSeekbar,
            @NonNull TextView volumeValueTV) {
        this.rootView = rootView;
        this.backgroundView = backgroundView;
        this.cancelButton = cancelButton;
        this.containerView = containerView;
        this.editVolumeTypeView = editVolumeTypeView;
        this.saveButton = saveButton;
        this.volumeContainer = volumeContainer;
        this.volumeIcon = volumeIcon;
        this.volumeSeekbar = volumeSeekbar;
        this.volumeValueTV = volumeValueTV;
    }

    @Override
    @NonNull
    public CustomFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditVolumeBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditVolumeBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater always gets false, so parent only supplies layout params. Attaching is done
        // by addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.edit_volume_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditVolumeBottomSheetBinding bind(@NonNull View rootView) {
        // This cast runs before any lookup. A root that is not a CustomFrameLayout throws
        // ClassCastException even when every child exists, and no missing-view message is
        // produced.
        CustomFrameLayout backgroundView = (CustomFrameLayout) rootView;

        int id;
        // Lookups go in field order from cancelButton to volumeValueTV. Each assigns id first, so
        // a break reports the view being searched for.
        missingId: {
            id = R.id.cancelButton;
            TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.containerView;
            ConstraintLayout containerView = ViewBindings.findChildViewById(rootView, id);
            if (containerView == null) {
                break missingId;
            }

            id = R.id.editVolumeTypeView;
            TextView editVolumeTypeView = ViewBindings.findChildViewById(rootView, id);
            if (editVolumeTypeView == null) {
                break missingId;
            }

            id = R.id.saveButton;
            TextView saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.volumeContainer;
            LinearLayout volumeContainer = ViewBindings.findChildViewById(rootView, id);
            if (volumeContainer == null) {
                break missingId;
            }

            id = R.id.volumeIcon;
            ImageView volumeIcon = ViewBindings.findChildViewById(rootView, id);
            if (volumeIcon == null) {
                break missingId;
            }

            // Example: with only volumeSeekbar absent, six lookups succeed and this check breaks.
            // volumeValueTV is never searched, and the message names volumeSeekbar.
            id = R.id.volumeSeekbar;
            AppCompatSeekBar volumeSeekbar = ViewBindings.findChildViewById(rootView, id);
            if (volumeSeekbar == null) {
                break missingId;
            }

            id = R.id.volumeValueTV;
            TextView volumeValueTV = ViewBindings.findChildViewById(rootView, id);
            if (volumeValueTV == null) {
                break missingId;
            }

            // This cast repeats the earlier one on the same view, so it cannot fail once that one
            // has passed.
            return new EditVolumeBottomSheetBinding((CustomFrameLayout) rootView,
                    backgroundView, cancelButton, containerView, editVolumeTypeView, saveButton,
                    volumeContainer, volumeIcon, volumeSeekbar, volumeValueTV);
        }
        // id still holds the failed lookup's id here, and getResourceName turns it into the full
        // resource name shown in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
