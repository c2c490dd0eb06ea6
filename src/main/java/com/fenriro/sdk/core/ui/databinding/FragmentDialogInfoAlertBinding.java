/*
 * Binds an info dialog layout with a description text and a single allow button, giving typed
 * fields for each. Inflating goes through bind, which checks both children by ID and throws naming
 * the first one missing. The root doubles as the parent view field, so that field needs no lookup.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.core.ui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDialogInfoAlertBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView alertDescriptionText;

    /**
     * The same object as rootView, taken from the cast root rather than found by ID.
     */
    @NonNull
    public final ConstraintLayout alertParentView;

    @NonNull
    public final TextView allowButton;

    private FragmentDialogInfoAlertBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView alertDescriptionText, @NonNull ConstraintLayout alertParentView,
            @NonNull TextView allowButton) {
        this.rootView = rootView;
        this.alertDescriptionText = alertDescriptionText;
        this.alertParentView = alertParentView;
        this.allowButton = allowButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDialogInfoAlertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching and adds the root by hand when attachToParent is true; a null
     * parent with attachToParent true makes addView throw.
     */
    @NonNull
    public static FragmentDialogInfoAlertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_dialog_info_alert, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the description first, then the allow button; a missing view breaks out of the
     * labelled block and the thrown NullPointerException carries that view's resource name. The
     * root must be a ConstraintLayout.
     */
    @NonNull
    public static FragmentDialogInfoAlertBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.alertDescriptionText;
            TextView alertDescriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (alertDescriptionText == null) {
                break missingId;
            }

            ConstraintLayout alertParentView = (ConstraintLayout) rootView;

            id = R.id.allowButton;
            TextView allowButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (allowButton == null) {
                break missingId;
            }

            return new FragmentDialogInfoAlertBinding((ConstraintLayout) rootView,
                    alertDescriptionText, alertParentView, allowButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
