/*
 * Binds the track editing dialog: ten TextViews, three SeekBars, two ImageView buttons, a Group, a
 * Guideline and a MediaTrimmerContainerView, all under a ConstraintLayout root. inflate expands
 * the dialog layout and hands its root to bind. bind resolves all eighteen children by id in a
 * fixed order and stops at the first one absent. It constructs the holder only after every lookup
 * has succeeded, so a returned binding never has a null field.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.music.MediaTrimmerContainerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogEditTrackBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView audioDurationTextView;

    @NonNull
    public final TextView audioDurationTitleTextView;

    /**
     * This class sets no range, progress or listener on this or the other two SeekBars.
     */
    @NonNull
    public final SeekBar audioFadeInSeekBar;

    @NonNull
    public final TextView audioFadeInTitleView;

    @NonNull
    public final TextView audioFadeInValueView;

    @NonNull
    public final SeekBar audioFadeOutSeekBar;

    @NonNull
    public final TextView audioFadeOutTitleView;

    @NonNull
    public final TextView audioFadeOutValueView;

    @NonNull
    public final TextView audioPositionTextView;

    @NonNull
    public final SeekBar audioVolumeSeekBar;

    @NonNull
    public final ImageView editTrackCloseBtn;

    @NonNull
    public final ImageView editTrackDoneBtn;

    @NonNull
    public final TextView editTrackName;

    @NonNull
    public final TextView editTrackVolumeLabelView;

    @NonNull
    public final TextView editTrackVolumePercentView;

    /**
     * A ConstraintLayout Group, which applies its own visibility to the views it references in the
     * layout.
     */
    @NonNull
    public final Group groupOfFades;

    /**
     * An invisible ConstraintLayout positioning helper, held like the visible views.
     */
    @NonNull
    public final Guideline midGuideline;

    /**
     * If the view under this id is not a MediaTrimmerContainerView, the assignment in bind throws
     * ClassCastException rather than reporting a missing view.
     */
    @NonNull
    public final MediaTrimmerContainerView trimmerView;

    /**
     * Ten parameters share the TextView type and three share SeekBar. Swapping two arguments in
     * the call from bind would still compile but wire fields to the wrong views, so keep this
     * order and bind's argument list in step.
     */
    private DialogEditTrackBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView audioDurationTextView,
            @NonNull TextView audioDurationTitleTextView, @NonNull SeekBar audioFadeInSeekBar,
            @NonNull TextView audioFadeInTitleView, @NonNull TextView audioFadeInValueView,
            @NonNull SeekBar audioFadeOutSeekBar, @NonNull TextView audioFadeOutTitleView,
            @NonNull TextView audioFadeOutValueView, @NonNull TextView audioPositionTextView,
            @NonNull SeekBar audioVolumeSeekBar, @NonNull ImageView editTrackCloseBtn,
            @NonNull ImageView editTrackDoneBtn, @NonNull TextView editTrackName,
            @NonNull TextView editTrackVolumeLabelView,
            @NonNull TextView editTrackVolumePercentView, @NonNull Group groupOfFades,
            @NonNull Guideline midGuideline, @NonNull MediaTrimmerContainerView trimmerView) {
        this.rootView = rootView;
        this.audioDurationTextView = audioDurationTextView;
        this.audioDurationTitleTextView = audioDurationTitleTextView;
        this.audioFadeInSeekBar = audioFadeInSeekBar;
        this.audioFadeInTitleView = audioFadeInTitleView;
        this.audioFadeInValueView = audioFadeInValueView;
        this.audioFadeOutSeekBar = audioFadeOutSeekBar;
        this.audioFadeOutTitleView = audioFadeOutTitleView;
        this.audioFadeOutValueView = audioFadeOutValueView;
        this.audioPositionTextView = audioPositionTextView;
        this.audioVolumeSeekBar = audioVolumeSeekBar;
        this.editTrackCloseBtn = editTrackCloseBtn;
        this.editTrackDoneBtn = editTrackDoneBtn;
        this.editTrackName = editTrackName;
        this.editTrackVolumeLabelView = editTrackVolumeLabelView;
        this.editTrackVolumePercentView = editTrackVolumePercentView;
        this.groupOfFades = groupOfFades;
        this.midGuideline = midGuideline;
        this.trimmerView = trimmerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the ConstraintLayout that bind received and cast, so callers need no cast of
        // their own.
        return rootView;
    }

    @NonNull
    public static DialogEditTrackBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to build layout params from, so the
        // root's layout params from XML are not applied and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogEditTrackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // When a parent is given, it only supplies layout params, because the inflater always gets
        // false. The attach step is the explicit addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_edit_track, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogEditTrackBinding bind(@NonNull View rootView) {
        int id;
        // Eighteen lookups run in field order. Each one sets id before searching, so a failed
        // check breaks out with id naming exactly that view.
        missingId: {
            id = R.id.audioDurationTextView;
            TextView audioDurationTextView = ViewBindings.findChildViewById(rootView, id);
            if (audioDurationTextView == null) {
                break missingId;
            }

            id = R.id.audioDurationTitleTextView;
            TextView audioDurationTitleTextView = ViewBindings.findChildViewById(rootView, id);
            if (audioDurationTitleTextView == null) {
                break missingId;
            }

            id = R.id.audioFadeInSeekBar;
            SeekBar audioFadeInSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (audioFadeInSeekBar == null) {
                break missingId;
            }

            id = R.id.audioFadeInTitleView;
            TextView audioFadeInTitleView = ViewBindings.findChildViewById(rootView, id);
            if (audioFadeInTitleView == null) {
                break missingId;
            }

            id = R.id.audioFadeInValueView;
            TextView audioFadeInValueView = ViewBindings.findChildViewById(rootView, id);
            if (audioFadeInValueView == null) {
                break missingId;
            }

            // Example: if both audioFadeOutSeekBar and trimmerView are absent, the five earlier
            // lookups succeed and this check breaks first. The error names audioFadeOutSeekBar,
            // and trimmerView is never searched for.
            id = R.id.audioFadeOutSeekBar;
            SeekBar audioFadeOutSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (audioFadeOutSeekBar == null) {
                break missingId;
            }

            id = R.id.audioFadeOutTitleView;
            TextView audioFadeOutTitleView = ViewBindings.findChildViewById(rootView, id);
            if (audioFadeOutTitleView == null) {
                break missingId;
            }

            id = R.id.audioFadeOutValueView;
            TextView audioFadeOutValueView = ViewBindings.findChildViewById(rootView, id);
            if (audioFadeOutValueView == null) {
                break missingId;
            }

            id = R.id.audioPositionTextView;
            TextView audioPositionTextView = ViewBindings.findChildViewById(rootView, id);
            if (audioPositionTextView == null) {
                break missingId;
            }

            id = R.id.audioVolumeSeekBar;
            SeekBar audioVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (audioVolumeSeekBar == null) {
                break missingId;
            }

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

            id = R.id.editTrackName;
            TextView editTrackName = ViewBindings.findChildViewById(rootView, id);
            if (editTrackName == null) {
                break missingId;
            }

            id = R.id.editTrackVolumeLabelView;
            TextView editTrackVolumeLabelView = ViewBindings.findChildViewById(rootView, id);
            if (editTrackVolumeLabelView == null) {
                break missingId;
            }

            id = R.id.editTrackVolumePercentView;
            TextView editTrackVolumePercentView = ViewBindings.findChildViewById(rootView, id);
            if (editTrackVolumePercentView == null) {
                break missingId;
            }

            id = R.id.groupOfFades;
            Group groupOfFades = ViewBindings.findChildViewById(rootView, id);
            if (groupOfFades == null) {
                break missingId;
            }

            // Although a Guideline draws nothing, a layout that drops it fails binding the same
            // way a missing button would.
            id = R.id.midGuideline;
            Guideline midGuideline = ViewBindings.findChildViewById(rootView, id);
            if (midGuideline == null) {
                break missingId;
            }

            id = R.id.trimmerView;
            MediaTrimmerContainerView trimmerView = ViewBindings.findChildViewById(rootView, id);
            if (trimmerView == null) {
                break missingId;
            }

            // Reached only when all eighteen lookups succeeded. The cast still throws
            // ClassCastException if the root is not a ConstraintLayout.
            return new DialogEditTrackBinding((ConstraintLayout) rootView, audioDurationTextView,
                    audioDurationTitleTextView, audioFadeInSeekBar, audioFadeInTitleView,
                    audioFadeInValueView, audioFadeOutSeekBar, audioFadeOutTitleView,
                    audioFadeOutValueView, audioPositionTextView, audioVolumeSeekBar,
                    editTrackCloseBtn, editTrackDoneBtn, editTrackName, editTrackVolumeLabelView,
                    editTrackVolumePercentView, groupOfFades, midGuideline, trimmerView);
        }
        // getResourceName yields the full name, with package, type and entry, so the message
        // points at the layout id that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
