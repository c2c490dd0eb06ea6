/*
 * Gathers the fourteen views of the media timeline container into final fields so callers can use
 * them without repeated ID lookups. inflate adds the layout's content into a container the caller
 * supplies and then hands that same container to bind, so the binding's root is the caller's view
 * rather than one from the layout. bind checks the IDs in a fixed order and builds the object only
 * if all are found. Otherwise it throws a NullPointerException naming the first missing ID, so no
 * binding with null fields can exist.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineSingleView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView;
import com.fenriro.sdk.veui.ui.widget.timeline.VideoVolumeView;
import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewMediaTimelineContainerBinding implements ViewBinding {

    /**
     * Typed as View because it is whatever container the caller handed to inflate or bind, not a
     * view taken from this layout.
     */
    private  final View rootView;

    public final AppCompatImageView timelineAddVideo;

    /**
     * Held as a plain View because its lookup has no cast, so any view class carrying this ID is
     * accepted.
     */
    public final View timelineContainerBottomTouchLine;

    public final MaterialTextView timelineContainerCurrentDuration;

    /**
     * Found among the root's descendants. Because lookups skip the root itself, the root cannot
     * stand in for this view even if it carries the same ID.
     */
    public final ConstraintLayout timelineContainerParentView;

    public final View timelineContainerPlayerLine;

    public final MaterialTextView timelineContainerTotalDuration;

    public final View timelineEffectContainerBottomIncrementIndicatorView;

    public final View timelineEffectContainerBottomShadowView;

    public final View timelineEffectContainerTopIncrementIndicatorView;

    public final View timelineEffectContainerTopShadowView;

    public final TimelineEffectsContainerView timelineEffectContainerView;

    public final TimelineSingleView timelineSingleTimelineView;

    public final TimelineVideoContainerView timelineVideoTimelineView;

    public final VideoVolumeView videoVolumeView;

    /**
     * Only bind calls this, after every one of the fourteen lookups returned a view, so no field
     * is ever null.
     */
    private ViewMediaTimelineContainerBinding(final View rootView,
                                              final AppCompatImageView timelineAddVideo,
                                              final View timelineContainerBottomTouchLine,
                                              final MaterialTextView timelineContainerCurrentDuration,
                                              final ConstraintLayout timelineContainerParentView,
                                              final View timelineContainerPlayerLine,
                                              final MaterialTextView timelineContainerTotalDuration,
                                              final View timelineEffectContainerBottomIncrementIndicatorView,
                                              final View timelineEffectContainerBottomShadowView,
                                              final View timelineEffectContainerTopIncrementIndicatorView,
                                              final View timelineEffectContainerTopShadowView,
                                              final TimelineEffectsContainerView timelineEffectContainerView,
                                              final TimelineSingleView timelineSingleTimelineView,
                                              final TimelineVideoContainerView timelineVideoTimelineView,
                                              final VideoVolumeView videoVolumeView) {
        this.rootView = rootView;
        this.timelineAddVideo = timelineAddVideo;
        this.timelineContainerBottomTouchLine = timelineContainerBottomTouchLine;
        this.timelineContainerCurrentDuration = timelineContainerCurrentDuration;
        this.timelineContainerParentView = timelineContainerParentView;
        this.timelineContainerPlayerLine = timelineContainerPlayerLine;
        this.timelineContainerTotalDuration = timelineContainerTotalDuration;
        this.timelineEffectContainerBottomIncrementIndicatorView = timelineEffectContainerBottomIncrementIndicatorView;
        this.timelineEffectContainerBottomShadowView = timelineEffectContainerBottomShadowView;
        this.timelineEffectContainerTopIncrementIndicatorView = timelineEffectContainerTopIncrementIndicatorView;
        this.timelineEffectContainerTopShadowView = timelineEffectContainerTopShadowView;
        this.timelineEffectContainerView = timelineEffectContainerView;
        this.timelineSingleTimelineView = timelineSingleTimelineView;
        this.timelineVideoTimelineView = timelineVideoTimelineView;
        this.videoVolumeView = videoVolumeView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Needs a non-null parent because the layout is inflated straight into it and the parent then
     * becomes the binding's root; there is no detached variant.
     */
    public static ViewMediaTimelineContainerBinding inflate(final LayoutInflater inflater, final ViewGroup parent) {
        // Checked first because a null parent would make the inflater return a detached view that
        // is then discarded, and bind would be handed null.
        if(parent == null) {
            throw new NullPointerException("parent");
        }
        // This two-argument inflate attaches the inflated content to parent. Its return value is
        // ignored because the lookups run against parent itself.
        inflater.inflate(R.layout.view_media_timeline_container, parent);
        // Binding the parent, not the inflated view, means lookups search everything under parent,
        // including children it held before inflation. A pre-existing child carrying one of these
        // IDs is found first.
        return bind(parent);
    }


    /**
     * Can also be called directly on a container that already holds this layout's views. The view
     * passed in is stored as the root unchanged, with no cast.
     */
    public static ViewMediaTimelineContainerBinding bind(final View rootView) {

        // ID of the view being looked up, reported if it is missing
        int id = R.id.timelineAddVideo;
        // The nested checks stop at the first null, so the fourteen lookups run in this fixed
        // order and later IDs are not searched once one is missing.
        final AppCompatImageView timelineAddVideo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (timelineAddVideo != null) {
            id = R.id.timelineContainerBottomTouchLine;
            // An untyped lookup with no cast. This and the other plain View fields accept any view
            // class, whereas the cast lookups throw ClassCastException for a view of the wrong
            // class.
            final View timelineContainerBottomTouchLine = ViewBindings.findChildViewById(rootView, id);
            if (timelineContainerBottomTouchLine != null) {
                id = R.id.timelineContainerCurrentDuration;
                final MaterialTextView timelineContainerCurrentDuration = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
                if (timelineContainerCurrentDuration != null) {
                    id = R.id.timelineContainerParentView;
                    final ConstraintLayout timelineContainerParentView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (timelineContainerParentView != null) {
                        id = R.id.timelineContainerPlayerLine;
                        final View timelineContainerPlayerLine = ViewBindings.findChildViewById(rootView, id);
                        if (timelineContainerPlayerLine != null) {
                            id = R.id.timelineContainerTotalDuration;
                            final MaterialTextView timelineContainerTotalDuration = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
                            if (timelineContainerTotalDuration != null) {
                                id = R.id.timelineEffectContainerBottomIncrementIndicatorView;
                                final View timelineEffectContainerBottomIncrementIndicatorView = ViewBindings.findChildViewById(rootView, id);
                                if (timelineEffectContainerBottomIncrementIndicatorView != null) {
                                    id = R.id.timelineEffectContainerBottomShadowView;
                                    final View timelineEffectContainerBottomShadowView = ViewBindings.findChildViewById(rootView, id);
                                    if (timelineEffectContainerBottomShadowView != null) {
                                        id = R.id.timelineEffectContainerTopIncrementIndicatorView;
                                        final View timelineEffectContainerTopIncrementIndicatorView = ViewBindings.findChildViewById(rootView, id);
                                        if (timelineEffectContainerTopIncrementIndicatorView != null) {
                                            id = R.id.timelineEffectContainerTopShadowView;
                                            final View timelineEffectContainerTopShadowView = ViewBindings.findChildViewById(rootView, id);
                                            if (timelineEffectContainerTopShadowView != null) {
                                                id = R.id.timelineEffectContainerView;
                                                // Custom timeline widget classes. A view with this
                                                // ID of any other class fails the cast with
                                                // ClassCastException before the null check is
                                                // reached.
                                                final TimelineEffectsContainerView timelineEffectContainerView = (TimelineEffectsContainerView) ViewBindings.findChildViewById(rootView, id);
                                                if (timelineEffectContainerView != null) {
                                                    id = R.id.timelineSingleTimelineView;
                                                    final TimelineSingleView timelineSingleTimelineView = (TimelineSingleView) ViewBindings.findChildViewById(rootView, id);
                                                    if (timelineSingleTimelineView != null) {
                                                        id = R.id.timelineVideoTimelineView;
                                                        final TimelineVideoContainerView timelineVideoTimelineView = (TimelineVideoContainerView) ViewBindings.findChildViewById(rootView, id);
                                                        if (timelineVideoTimelineView != null) {
                                                            id = R.id.videoVolumeView;
                                                            // The last lookup. Only when it succeeds does
                                                            // control reach the constructor; otherwise it falls
                                                            // out of all fourteen nested blocks to the error
                                                            // below.
                                                            final VideoVolumeView videoVolumeView = (VideoVolumeView) ViewBindings.findChildViewById(rootView, id);
                                                            if (videoVolumeView != null) {
                                                                return new ViewMediaTimelineContainerBinding(rootView,
                                                                                            timelineAddVideo,
                                                                                            timelineContainerBottomTouchLine,
                                                                                            timelineContainerCurrentDuration,
                                                                                            timelineContainerParentView,
                                                                                            timelineContainerPlayerLine,
                                                                                            timelineContainerTotalDuration,
                                                                                            timelineEffectContainerBottomIncrementIndicatorView,
                                                                                            timelineEffectContainerBottomShadowView,
                                                                                            timelineEffectContainerTopIncrementIndicatorView,
                                                                                            timelineEffectContainerTopShadowView,
                                                                                            timelineEffectContainerView,
                                                                                            timelineSingleTimelineView,
                                                                                            timelineVideoTimelineView,
                                                                                            videoVolumeView);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached with id set to the first ID whose lookup returned null. For example, if the
        // player line is missing, id is R.id.timelineContainerPlayerLine and the nine later views
        // are never searched. getResourceName turns that integer into its package:type/entry name
        // for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }


}
