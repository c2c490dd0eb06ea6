/*
 * Gives typed access to the views of the fragment_hands_free layout so callers need no repeated id
 * lookups. Both inflate overloads end in bind. bind checks that each of nine required child ids is
 * found under the root, and otherwise throws a NullPointerException naming the first id it could
 * not find. The root is exposed twice, through getRoot and as handsFreeParentView. Every field is
 * final, so a binding never changes after bind has built it.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView;
import com.fenriro.sdk.cameraui.ui.widget.VideoDurationTimeline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentHandsFreeBinding implements ViewBinding {

    /**
     * Root of the inflated hierarchy; bind stores the same object here and in handsFreeParentView.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout handsFreeParentView;

    @NonNull
    public final AppCompatButton handsFreeRecordButton;

    @NonNull
    public final VideoDurationTimeline handsFreeTimeline;

    @NonNull
    public final TextView handsFreeTimelineCurrentDuration;

    /**
     * A ConstraintLayout Group sets the visibility of the views it references, so this one
     * reference can show or hide all of them together.
     */
    @NonNull
    public final Group handsFreeTimelineGroup;

    @NonNull
    public final TextView handsFreeTimelineHint;

    @NonNull
    public final TextView handsFreeTimelineMaxDuration;

    @NonNull
    public final TextView handsFreeTimelineMinDuration;

    @NonNull
    public final ItemPickerView handsFreeTimerItemsParent;

    @NonNull
    public final View snackbarAnchor;

    /**
     * Private, so instances come only from bind, which has already checked that every argument was
     * found.
     */
    private FragmentHandsFreeBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout handsFreeParentView,
            @NonNull AppCompatButton handsFreeRecordButton,
            @NonNull VideoDurationTimeline handsFreeTimeline,
            @NonNull TextView handsFreeTimelineCurrentDuration,
            @NonNull Group handsFreeTimelineGroup,
            @NonNull TextView handsFreeTimelineHint,
            @NonNull TextView handsFreeTimelineMaxDuration,
            @NonNull TextView handsFreeTimelineMinDuration,
            @NonNull ItemPickerView handsFreeTimerItemsParent,
            @NonNull View snackbarAnchor) {
        this.rootView = rootView;
        this.handsFreeParentView = handsFreeParentView;
        this.handsFreeRecordButton = handsFreeRecordButton;
        this.handsFreeTimeline = handsFreeTimeline;
        this.handsFreeTimelineCurrentDuration = handsFreeTimelineCurrentDuration;
        this.handsFreeTimelineGroup = handsFreeTimelineGroup;
        this.handsFreeTimelineHint = handsFreeTimelineHint;
        this.handsFreeTimelineMaxDuration = handsFreeTimelineMaxDuration;
        this.handsFreeTimelineMinDuration = handsFreeTimelineMinDuration;
        this.handsFreeTimerItemsParent = handsFreeTimerItemsParent;
        this.snackbarAnchor = snackbarAnchor;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container; use the
     * three-argument form when the parent is known.
     */
    @NonNull
    public static FragmentHandsFreeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHandsFreeBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root.
        // Attaching is done by hand below, because attaching inside inflate would return the
        // parent instead of the root that bind needs.
        View root = inflater.inflate(R.layout.fragment_hands_free, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Runs the lookups in a fixed order and stops at the first missing view, so only that one id
     * is reported even when several are absent.
     */
    @NonNull
    public static FragmentHandsFreeBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first, so a missing view can be named in the error.
        int id;
        // Any break out of this labeled block skips the return and falls through to the error
        // below, with id still holding the id that was not found.
        missingId: {
            // The root doubles as handsFreeParentView; this cast throws ClassCastException, before
            // any lookup runs, if the root is not a ConstraintLayout.
            ConstraintLayout handsFreeParentView = (ConstraintLayout) rootView;

            id = R.id.handsFreeRecordButton;
            // findChildViewById searches below rootView and returns null for an id that is not
            // there rather than throwing, which is why each result is null-checked.
            AppCompatButton handsFreeRecordButton = ViewBindings.findChildViewById(rootView, id);
            if (handsFreeRecordButton == null) {
                break missingId;
            }

            id = R.id.handsFreeTimeline;
            VideoDurationTimeline handsFreeTimeline = ViewBindings.findChildViewById(rootView, id);
            if (handsFreeTimeline == null) {
                break missingId;
            }

            id = R.id.handsFreeTimelineCurrentDuration;
            TextView handsFreeTimelineCurrentDuration = ViewBindings.findChildViewById(rootView, id);
            if (handsFreeTimelineCurrentDuration == null) {
                break missingId;
            }

            id = R.id.handsFreeTimelineGroup;
            Group handsFreeTimelineGroup = ViewBindings.findChildViewById(rootView, id);
            if (handsFreeTimelineGroup == null) {
                break missingId;
            }

            id = R.id.handsFreeTimelineHint;
            TextView handsFreeTimelineHint = ViewBindings.findChildViewById(rootView, id);
            if (handsFreeTimelineHint == null) {
                break missingId;
            }

            id = R.id.handsFreeTimelineMaxDuration;
            TextView handsFreeTimelineMaxDuration = ViewBindings.findChildViewById(rootView, id);
            if (handsFreeTimelineMaxDuration == null) {
                break missingId;
            }

            id = R.id.handsFreeTimelineMinDuration;
            TextView handsFreeTimelineMinDuration = ViewBindings.findChildViewById(rootView, id);
            if (handsFreeTimelineMinDuration == null) {
                break missingId;
            }

            id = R.id.handsFreeTimerItemsParent;
            ItemPickerView handsFreeTimerItemsParent = ViewBindings.findChildViewById(rootView, id);
            if (handsFreeTimerItemsParent == null) {
                break missingId;
            }

            id = R.id.snackbarAnchor;
            View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
            if (snackbarAnchor == null) {
                break missingId;
            }

            // The root is cast again for the private rootView field, so rootView and
            // handsFreeParentView end up as the same object.
            return new FragmentHandsFreeBinding((ConstraintLayout) rootView, handsFreeParentView,
                    handsFreeRecordButton, handsFreeTimeline, handsFreeTimelineCurrentDuration,
                    handsFreeTimelineGroup, handsFreeTimelineHint, handsFreeTimelineMaxDuration,
                    handsFreeTimelineMinDuration, handsFreeTimerItemsParent, snackbarAnchor);
        }
        // Example: if the timeline view is absent, id was last set to R.id.handsFreeTimeline, and
        // getResourceName turns it into the full package:type/name string for that id, which ends
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here instead of returning null means a returned binding always has every public
        // field set.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
