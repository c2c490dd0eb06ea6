/*
 * Binds the equalizer effects dialog, which has close and done ImageViews, a RecyclerView and a
 * name TextView under a ConstraintLayout root. inflate expands the dialog layout and passes its
 * root to bind. bind resolves the four children by id in a fixed order and either builds the
 * holder or throws for the first one missing.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogEditEqualizerEffectsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView editTrackCloseBtn;

    @NonNull
    public final ImageView editTrackDoneBtn;

    /**
     * Only the view reference is held; this class sets no adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView editTrackEqualizerRecyclerView;

    @NonNull
    public final TextView editTrackName;

    private DialogEditEqualizerEffectsBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView editTrackCloseBtn, @NonNull ImageView editTrackDoneBtn,
            @NonNull RecyclerView editTrackEqualizerRecyclerView,
            @NonNull TextView editTrackName) {
        this.rootView = rootView;
        this.editTrackCloseBtn = editTrackCloseBtn;
        this.editTrackDoneBtn = editTrackDoneBtn;
        this.editTrackEqualizerRecyclerView = editTrackEqualizerRecyclerView;
        this.editTrackName = editTrackName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogEditEqualizerEffectsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogEditEqualizerEffectsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater always receives false, so parent only shapes layout params. Attaching is
        // done by addView below, which throws if attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.dialog_edit_equalizer_effects, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogEditEqualizerEffectsBinding bind(@NonNull View rootView) {
        int id;
        // id always names the most recent lookup, so when a check breaks out it identifies exactly
        // the view that was absent.
        missingId: {
            id = R.id.editTrackCloseBtn;
            ImageView editTrackCloseBtn = ViewBindings.findChildViewById(rootView, id);
            if (editTrackCloseBtn == null) {
                break missingId;
            }

            id = R.id.editTrackDoneBtn;
            ImageView editTrackDoneBtn = ViewBindings.findChildViewById(rootView, id);
            if (editTrackDoneBtn == null) {
                break missingId;
            }

            id = R.id.editTrackEqualizerRecyclerView;
            RecyclerView editTrackEqualizerRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (editTrackEqualizerRecyclerView == null) {
                break missingId;
            }

            id = R.id.editTrackName;
            TextView editTrackName = ViewBindings.findChildViewById(rootView, id);
            if (editTrackName == null) {
                break missingId;
            }

            // The cast needs the root to be a ConstraintLayout; otherwise it throws
            // ClassCastException.
            return new DialogEditEqualizerEffectsBinding((ConstraintLayout) rootView,
                    editTrackCloseBtn, editTrackDoneBtn, editTrackEqualizerRecyclerView,
                    editTrackName);
        }
        // Example: if editTrackEqualizerRecyclerView is missing, the two buttons resolve first,
        // then the break fires with its id, and the message ends with that id's full resource
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
