/*
 * Holds typed references to the views of one caption editing row, an EditText segment and an
 * ImageView play button under a ConstraintLayout root. Either inflate overload expands the row
 * layout and passes its root to bind. bind looks up each required child by id and either builds
 * the holder or throws a NullPointerException naming the first child it could not find.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CaptionsEditingListItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final EditText captionsSegment;

    @NonNull
    public final ImageView playButton;

    private CaptionsEditingListItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull EditText captionsSegment, @NonNull ImageView playButton) {
        this.rootView = rootView;
        this.captionsSegment = captionsSegment;
        this.playButton = playButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CaptionsEditingListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CaptionsEditingListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater always gets false here, so parent only supplies layout params. Attaching is
        // done by addView below, so a null parent with attachToParent true fails there with a
        // NullPointerException.
        View root = inflater.inflate(R.layout.captions_editing_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CaptionsEditingListItemBinding bind(@NonNull View rootView) {
        int id;
        // Children are checked in field order. On a miss the labeled break leaves the block with
        // id still set to that child, so only the first absent view is reported.
        missingId: {
            id = R.id.captionsSegment;
            EditText captionsSegment = ViewBindings.findChildViewById(rootView, id);
            if (captionsSegment == null) {
                break missingId;
            }

            id = R.id.playButton;
            ImageView playButton = ViewBindings.findChildViewById(rootView, id);
            if (playButton == null) {
                break missingId;
            }

            // Throws ClassCastException if the root view is not a ConstraintLayout, even when both
            // children were found.
            return new CaptionsEditingListItemBinding((ConstraintLayout) rootView, captionsSegment,
                    playButton);
        }
        // Example: with playButton absent, id equals R.id.playButton here and the message ends
        // with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
