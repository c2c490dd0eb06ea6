/*
 * Binds layout_drafts_popup, a FrameLayout root holding delete and edit TextViews. Both inflate
 * overloads route the new root to bind. bind finds the delete view first, then the edit view, and
 * builds the binding only when both are present.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutDraftsPopupBinding implements ViewBinding {

    private final FrameLayout rootView;

    public final TextView draftOptionsDeleteButton;

    public final TextView draftOptionsEditButton;

    private LayoutDraftsPopupBinding(final FrameLayout rootView,
                                     final TextView draftOptionsDeleteButton,
                                     final TextView draftOptionsEditButton) {
        this.rootView = rootView;
        this.draftOptionsDeleteButton = draftOptionsDeleteButton;
        this.draftOptionsEditButton = draftOptionsEditButton;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * No parent: the root is neither attached nor given parent-specific layout parameters.
     */
    public static LayoutDraftsPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutDraftsPopupBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                   boolean attachToParent) {
        // The parent informs layout parameters only; attaching is a separate addView step, so the
        // value handed to bind is always the popup's own root. A null parent with attachToParent
        // true makes addView throw.
        final View view = inflater.inflate(R.layout.layout_drafts_popup, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static LayoutDraftsPopupBinding bind(View rootView) {
        int id;
        // The label lets any failed lookup jump to the shared throw below with id naming the first
        // view found missing, delete before edit.
        missingId:
        {
            id = R.id.draftOptionsDeleteButton;
            final TextView draftOptionsDeleteButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (draftOptionsDeleteButton != null) {
                id = R.id.draftOptionsEditButton;
                final TextView draftOptionsEditButton = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (draftOptionsEditButton != null) {
                    // The FrameLayout cast throws ClassCastException for any other root type.
                    return new LayoutDraftsPopupBinding((FrameLayout) rootView, draftOptionsDeleteButton, draftOptionsEditButton);
                } else {
                    break missingId;
                }
            } else {
                break missingId;
            }
        }
        // The message carries the full resource name of the absent ID.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
