/*
 * Binds the media trimmer container's three views, a sound wave view, a position TextView and a
 * trimmer view, found under a caller-supplied container. inflate adds the layout into that
 * container and binds the container itself, so the root is the caller's view. bind throws a
 * NullPointerException naming the first absent ID instead of returning a partial binding.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.music.MediaTrimmerView;
import com.fenriro.sdk.veui.ui.widget.music.SoundWaveView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewMediaTrimmerContainerBinding implements ViewBinding {

    private  final View rootView;

    public final SoundWaveView audioSoundWaveView;

    public final TextView audioTrimmerPositionTextView;

    public final MediaTrimmerView mediaTrimmerView;

    private ViewMediaTrimmerContainerBinding(final View rootView,
                                             final SoundWaveView audioSoundWaveView,
                                             final TextView audioTrimmerPositionTextView,
                                             final MediaTrimmerView mediaTrimmerView) {
        this.rootView = rootView;
        this.audioSoundWaveView = audioSoundWaveView;
        this.audioTrimmerPositionTextView = audioTrimmerPositionTextView;
        this.mediaTrimmerView = mediaTrimmerView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * The parent is mandatory because it receives the inflated content and is also the view bind
     * searches and stores as root.
     */
    public static ViewMediaTrimmerContainerBinding inflate(final LayoutInflater inflater, final ViewGroup parent) {
        if(parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches immediately. Calling inflate twice on the same parent adds the views twice, and
        // bind then finds the first copy of each ID.
        inflater.inflate(R.layout.view_media_trimmer_container, parent);
        return bind(parent);
    }


    public static ViewMediaTrimmerContainerBinding bind(final View rootView) {

        // ID of the view being looked up, reported if it is missing
        int id = R.id.audioSoundWaveView;
        final SoundWaveView audioSoundWaveView = (SoundWaveView) ViewBindings.findChildViewById(rootView, id);
        if (audioSoundWaveView != null) {
            id = R.id.audioTrimmerPositionTextView;
            final TextView audioTrimmerPositionTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (audioTrimmerPositionTextView != null) {
                id = R.id.mediaTrimmerView;
                // A view with this ID that is not a MediaTrimmerView fails the cast with
                // ClassCastException rather than producing the missing-view error.
                final MediaTrimmerView mediaTrimmerView = (MediaTrimmerView) ViewBindings.findChildViewById(rootView, id);
                if (mediaTrimmerView != null) {
                    return new ViewMediaTrimmerContainerBinding(rootView,
                                                audioSoundWaveView,
                                                audioTrimmerPositionTextView,
                                                mediaTrimmerView);
                }
            }
        }

        // id is the ID at the step that returned null. If only the position text is absent, it is
        // R.id.audioTrimmerPositionTextView and the trimmer view is never looked up.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }


}
