/*
 * Binds three AppCompatImageView buttons of the playback controller layout inside a container the
 * caller provides. inflate adds the layout to that container and binds the container itself, so
 * getRoot returns the caller's view, typed as View. bind looks the buttons up in a fixed order and
 * throws a NullPointerException naming the first missing ID rather than return a binding with null
 * fields.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewPlaybackControllerBinding implements ViewBinding {

    private  final View rootView;

    public final AppCompatImageView playbackControllerCancelButton;

    public final AppCompatImageView playbackControllerDoneButton;

    public final AppCompatImageView playbackControllerPlayButton;

    private ViewPlaybackControllerBinding(final View rootView,
                                          final AppCompatImageView playbackControllerCancelButton,
                                          final AppCompatImageView playbackControllerDoneButton,
                                          final AppCompatImageView playbackControllerPlayButton) {
        this.rootView = rootView;
        this.playbackControllerCancelButton = playbackControllerCancelButton;
        this.playbackControllerDoneButton = playbackControllerDoneButton;
        this.playbackControllerPlayButton = playbackControllerPlayButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Only an attach-into-parent form exists, because the parent is what bind searches and keeps
     * as root; a null parent is refused at once.
     */
    public static ViewPlaybackControllerBinding inflate(final LayoutInflater inflater, final ViewGroup parent) {
        if(parent == null) {
            throw new NullPointerException("parent");
        }
        // The return value is unused because the views are now children of parent and are looked
        // up there.
        inflater.inflate(R.layout.view_playback_controller, parent);
        // Any children parent already had are searched too, so an earlier child with one of these
        // IDs is the one bound.
        return bind(parent);
    }


    public static ViewPlaybackControllerBinding bind(final View rootView) {

        // ID of the view being looked up, reported if it is missing
        int id = R.id.playbackControllerCancelButton;
        final AppCompatImageView playbackControllerCancelButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (playbackControllerCancelButton != null) {
            id = R.id.playbackControllerDoneButton;
            final AppCompatImageView playbackControllerDoneButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (playbackControllerDoneButton != null) {
                id = R.id.playbackControllerPlayButton;
                final AppCompatImageView playbackControllerPlayButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                if (playbackControllerPlayButton != null) {
                    // Reached only once all three image views were found; the root is stored
                    // without a cast, so any view type is accepted.
                    return new ViewPlaybackControllerBinding(rootView,
                                                playbackControllerCancelButton,
                                                playbackControllerDoneButton,
                                                playbackControllerPlayButton);
                }
            }
        }

        // For example, a layout lacking only the play button leaves id at
        // R.id.playbackControllerPlayButton, and its resource name goes into the exception
        // message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }


}
