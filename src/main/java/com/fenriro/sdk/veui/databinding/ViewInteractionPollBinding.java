/*
 * Gives typed access to the views of the poll interaction layout so callers need not look each one
 * up by ID. Both inflate overloads end in bind, which finds five required views beneath a PollView
 * root and builds the object only when all of them exist. Otherwise bind throws a
 * NullPointerException naming the first ID it could not find, so a binding never holds a null
 * field.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.Guideline;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.PollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewInteractionPollBinding implements ViewBinding {

    /**
     * Private and reached only through getRoot, whose PollView return type narrows the ViewBinding
     * contract so callers get the widget without a cast.
     */
    private  final PollView rootView;

    public final Space pollCenterSpace;

    public final Guideline pollGuideline;

    public final AppCompatEditText pollNegativeEditView;

    public final AppCompatEditText pollPositiveEditView;

    public final AppCompatEditText pollQuestionView;

    private ViewInteractionPollBinding(final PollView rootView,
                                       final Space pollCenterSpace,
                                       final Guideline pollGuideline,
                                       final AppCompatEditText pollNegativeEditView,
                                       final AppCompatEditText pollPositiveEditView,
                                       final AppCompatEditText pollQuestionView) {
        this.rootView = rootView;
        this.pollCenterSpace = pollCenterSpace;
        this.pollGuideline = pollGuideline;
        this.pollNegativeEditView = pollNegativeEditView;
        this.pollPositiveEditView = pollPositiveEditView;
        this.pollQuestionView = pollQuestionView;
    }

    @Override
    public PollView getRoot() {
        return rootView;
    }

    public static ViewInteractionPollBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    public static ViewInteractionPollBinding inflate(final LayoutInflater inflater,
                                                     final ViewGroup parent,
                                                     final boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params that match it.
        // Attaching is left to the addView call below rather than done by the inflater.
        final View root = inflater.inflate(R.layout.view_interaction_poll, parent, false);

        // When attachToParent is true the parent must be non-null, because addView is called on it
        // directly, which adds root as its last child.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);

    }

    public static ViewInteractionPollBinding bind(final View rootView) {

        // ID of the view being looked up, reported if it is missing
        int id = R.id.pollCenterSpace;
        // findChildViewById searches the root's descendants, not the root itself. If the view
        // carrying this ID is of another class, the cast throws ClassCastException rather than the
        // NullPointerException below.
        final Space pollCenterSpace = (Space) ViewBindings.findChildViewById(rootView, id);
        if (pollCenterSpace != null) {
            id = R.id.pollGuideline;
            final Guideline pollGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (pollGuideline != null) {
                id = R.id.pollNegativeEditView;
                final AppCompatEditText pollNegativeEditView = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
                if (pollNegativeEditView != null) {
                    id = R.id.pollPositiveEditView;
                    final AppCompatEditText pollPositiveEditView = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
                    if (pollPositiveEditView != null) {
                        id = R.id.pollQuestionView;
                        final AppCompatEditText pollQuestionView = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
                        if (pollQuestionView != null) {
                            // rootView must be a PollView. Any other root can pass every lookup
                            // above but then fails this cast.
                            return new ViewInteractionPollBinding((PollView) rootView,
                                                        pollCenterSpace,
                                                        pollGuideline,
                                                        pollNegativeEditView,
                                                        pollPositiveEditView,
                                                        pollQuestionView);
                        }
                    }
                }
            }
        }

        // Reached after a null lookup. Because id is advanced before each lookup, it names the
        // first absent view: with the guideline missing it holds R.id.pollGuideline, and the later
        // three IDs are never checked.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }


}
