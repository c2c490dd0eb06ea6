/*
 * Binds new_view_media_timeline_container by inflating it straight into a caller's container
 * instead of a standalone root. inflate requires the parent, attaches the layout's views to it,
 * then binds against that parent, so getRoot returns the caller's own container. bind looks up
 * thirteen child IDs in a fixed order and builds the binding only when every one is found. The
 * first ID that fails ends the chain with a NullPointerException naming it.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.editing.EditingTimelineVideoContainerView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineSingleView;
import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NewViewMediaTimelineContainerBinding implements ViewBinding {

    /**
     * Typed as plain View because it is whatever container was given to inflate or view given to
     * bind; no layout class is assumed.
     */
    private final View rootView;

    public final LinearLayout durationsLayout;

    public final AppCompatImageView timelineAddVideo;

    public final View timelineContainerBottomTouchLine;

    public final MaterialTextView timelineContainerCurrentDuration;

    /**
     * Found by ID among the root's descendants like the rest, so unlike bindings that cast their
     * root, it is not the root itself.
     */
    public final ConstraintLayout timelineContainerParentView;

    public final View timelineContainerPlayerLine;

    public final MaterialTextView timelineContainerTotalDuration;

    public final View timelineEffectContainerBottomIncrementIndicatorView;

    public final View timelineEffectContainerTopIncrementIndicatorView;

    /**
     * The lookup casts to this class, so the view carrying this ID must be a
     * TimelineEffectsContainerView or a subclass.
     */
    public final TimelineEffectsContainerView timelineEffectContainerView;

    public final TimelineSingleView timelineSingleTimelineView;

    public final TextView timelineTimeDivider;

    /**
     * Cast the same way: the view with this ID must be an EditingTimelineVideoContainerView or a
     * subclass, or bind throws ClassCastException.
     */
    public final EditingTimelineVideoContainerView timelineVideoTimelineView;

    /**
     * Only stores references. Every argument is non-null, because bind calls this only after all
     * thirteen lookups succeed.
     */
    private NewViewMediaTimelineContainerBinding(final View rootView,
                                                 final LinearLayout durationsLayout,
                                                 final AppCompatImageView timelineAddVideo,
                                                 final View timelineContainerBottomTouchLine,
                                                 final MaterialTextView timelineContainerCurrentDuration,
                                                 final ConstraintLayout timelineContainerParentView,
                                                 final View timelineContainerPlayerLine,
                                                 final MaterialTextView timelineContainerTotalDuration,
                                                 final View timelineEffectContainerBottomIncrementIndicatorView,
                                                 final View timelineEffectContainerTopIncrementIndicatorView,
                                                 final TimelineEffectsContainerView timelineEffectContainerView,
                                                 final TimelineSingleView timelineSingleTimelineView,
                                                 final TextView timelineTimeDivider,
                                                 final EditingTimelineVideoContainerView timelineVideoTimelineView) {
        this.rootView = rootView;
        this.durationsLayout = durationsLayout;
        this.timelineAddVideo = timelineAddVideo;
        this.timelineContainerBottomTouchLine = timelineContainerBottomTouchLine;
        this.timelineContainerCurrentDuration = timelineContainerCurrentDuration;
        this.timelineContainerParentView = timelineContainerParentView;
        this.timelineContainerPlayerLine = timelineContainerPlayerLine;
        this.timelineContainerTotalDuration = timelineContainerTotalDuration;
        this.timelineEffectContainerBottomIncrementIndicatorView = timelineEffectContainerBottomIncrementIndicatorView;
        this.timelineEffectContainerTopIncrementIndicatorView = timelineEffectContainerTopIncrementIndicatorView;
        this.timelineEffectContainerView = timelineEffectContainerView;
        this.timelineSingleTimelineView = timelineSingleTimelineView;
        this.timelineTimeDivider = timelineTimeDivider;
        this.timelineVideoTimelineView = timelineVideoTimelineView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Only this two-argument form exists: the binding's root is the parent itself, so there is
     * nothing to bind without one.
     */
    public static NewViewMediaTimelineContainerBinding inflate(LayoutInflater inflater,
                                                               ViewGroup parent) {
        // Without this check, a null parent would reach the inflater as a null root, leaving the
        // new views attached to nothing before bind ran.
        if (parent == null) {
            throw new NullPointerException("parent");
        } else {
            // With a non-null root, inflate attaches the new views to parent and returns parent.
            // The return value is ignored and parent goes to bind directly.
            inflater.inflate(R.layout.new_view_media_timeline_container, parent);
            // Lookups run over all of parent's children in order. If parent already holds views
            // with any of these IDs, or this method runs twice on one parent, a lookup may return
            // the earlier match instead of the views just added.
            return bind(parent);
        }
    }

    /**
     * Inflates nothing. It accepts any view whose descendants carry all thirteen IDs, whatever
     * class that view is.
     */
    public static NewViewMediaTimelineContainerBinding bind(View rootView) {
        int id;
        // id always holds the ID being searched, so a break leaves the first missing one for the
        // throw below. Example: if both the effects container and the time divider are absent, the
        // chain stops at R.id.timelineEffectContainerView, and only that name appears in the
        // message.
        missingId:
        {
            id = R.id.durationsLayout;
            final LinearLayout durationsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (durationsLayout != null) {
                id = R.id.timelineAddVideo;
                final AppCompatImageView timelineAddVideo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                if (timelineAddVideo != null) {
                    id = R.id.timelineContainerBottomTouchLine;
                    // This and the other plain View lookups have no cast, so any view class with
                    // the ID is accepted. The typed lookups throw ClassCastException when the
                    // matched view has another class, and that exception leaves bind as-is.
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
                                            id = R.id.timelineEffectContainerTopIncrementIndicatorView;
                                            final View timelineEffectContainerTopIncrementIndicatorView = ViewBindings.findChildViewById(rootView, id);
                                            if (timelineEffectContainerTopIncrementIndicatorView != null) {
                                                id = R.id.timelineEffectContainerView;
                                                final TimelineEffectsContainerView timelineEffectContainerView = (TimelineEffectsContainerView) ViewBindings.findChildViewById(rootView, id);
                                                if (timelineEffectContainerView != null) {
                                                    id = R.id.timelineSingleTimelineView;
                                                    final TimelineSingleView timelineSingleTimelineView = (TimelineSingleView) ViewBindings.findChildViewById(rootView, id);
                                                    if (timelineSingleTimelineView != null) {
                                                        id = R.id.timelineTimeDivider;
                                                        final TextView timelineTimeDivider = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (timelineTimeDivider != null) {
                                                            id = R.id.timelineVideoTimelineView;
                                                            final EditingTimelineVideoContainerView timelineVideoTimelineView = (EditingTimelineVideoContainerView) ViewBindings.findChildViewById(rootView, id);
                                                            if (timelineVideoTimelineView != null) {
                                                                // Reached only when all thirteen views were found.
                                                                // rootView is stored uncast, so getRoot returns
                                                                // exactly the view passed in.
                                                                return new NewViewMediaTimelineContainerBinding(rootView, durationsLayout, timelineAddVideo, timelineContainerBottomTouchLine, timelineContainerCurrentDuration, timelineContainerParentView, timelineContainerPlayerLine, timelineContainerTotalDuration, timelineEffectContainerBottomIncrementIndicatorView, timelineEffectContainerTopIncrementIndicatorView, timelineEffectContainerView, timelineSingleTimelineView, timelineTimeDivider, timelineVideoTimelineView);
                                                            } else {
                                                                break missingId;
                                                            }
                                                        } else {
                                                            break missingId;
                                                        }
                                                    } else {
                                                        break missingId;
                                                    }
                                                } else {
                                                    break missingId;
                                                }
                                            } else {
                                                break missingId;
                                            }
                                        } else {
                                            break missingId;
                                        }
                                    } else {
                                        break missingId;
                                    }
                                } else {
                                    break missingId;
                                }
                            } else {
                                break missingId;
                            }
                        } else {
                            break missingId;
                        }
                    } else {
                        break missingId;
                    }
                } else {
                    break missingId;
                }
            } else {
                break missingId;
            }
        }
        // getResourceName expands the numeric ID into its package:type/name form for the message.
        // It reports only the first failure, not every missing view.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
