/*
 * Binds layout_editor_back_popup, a ConstraintLayout root holding a discard-changes TextView and
 * an update-draft TextView. inflate builds the root and passes it to bind. bind checks discard,
 * then update, and returns a binding only when both are found. Otherwise it throws a
 * NullPointerException naming the first absent ID.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutEditorBackPopupBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final TextView editorDiscardChangesButton;

    public final TextView editorUpdateDraftButton;

    private LayoutEditorBackPopupBinding(final ConstraintLayout rootView,
                                         final TextView editorDiscardChangesButton,
                                         final TextView editorUpdateDraftButton) {
        this.rootView = rootView;
        this.editorDiscardChangesButton = editorDiscardChangesButton;
        this.editorUpdateDraftButton = editorUpdateDraftButton;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Leaves the root unattached and without parent layout parameters.
     */
    public static LayoutEditorBackPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutEditorBackPopupBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                       boolean attachToParent) {
        // Inflating with attachToRoot false guarantees the returned view is the popup root, not
        // the parent. Attaching then depends on attachToParent, which requires a non-null parent
        // when true.
        final View view = inflater.inflate(R.layout.layout_editor_back_popup, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static LayoutEditorBackPopupBinding bind(View rootView) {
        int id;
        // Example: if only the update button is missing, the first lookup succeeds, id becomes
        // R.id.editorUpdateDraftButton, and the break reports that name.
        missingId:
        {
            id = R.id.editorDiscardChangesButton;
            final TextView editorDiscardChangesButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (editorDiscardChangesButton != null) {
                id = R.id.editorUpdateDraftButton;
                final TextView editorUpdateDraftButton = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (editorUpdateDraftButton != null) {
                    // A non-ConstraintLayout root, or a child of another class, causes
                    // ClassCastException here or at the lookups above.
                    return new LayoutEditorBackPopupBinding((ConstraintLayout) rootView, editorDiscardChangesButton, editorUpdateDraftButton);
                } else {
                    break missingId;
                }
            } else {
                break missingId;
            }
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
