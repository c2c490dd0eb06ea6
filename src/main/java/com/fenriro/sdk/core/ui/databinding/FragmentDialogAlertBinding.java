/*
 * Binds a dialog layout with a title, a description, three text buttons and a guideline, giving
 * typed access to each view. Both inflate overloads inflate the layout and pass its root to bind,
 * which checks for each required child by ID and fails fast with the name of the first one that is
 * missing. The root itself serves as the parent view, so no separate lookup is done for that
 * field.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.fenriro.sdk.core.ui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDialogAlertBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView alertDescriptionText;

    @NonNull
    public final TextView alertNegativeButton;

    @NonNull
    public final TextView alertOkayButton;

    /**
     * The same object as rootView; bind casts the root rather than looking up a child.
     */
    @NonNull
    public final ConstraintLayout alertParentView;

    @NonNull
    public final TextView alertPositiveButton;

    @NonNull
    public final TextView alertTitleText;

    @NonNull
    public final Guideline midGuideline;

    private FragmentDialogAlertBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView alertDescriptionText, @NonNull TextView alertNegativeButton,
            @NonNull TextView alertOkayButton, @NonNull ConstraintLayout alertParentView,
            @NonNull TextView alertPositiveButton, @NonNull TextView alertTitleText,
            @NonNull Guideline midGuideline) {
        this.rootView = rootView;
        this.alertDescriptionText = alertDescriptionText;
        this.alertNegativeButton = alertNegativeButton;
        this.alertOkayButton = alertOkayButton;
        this.alertParentView = alertParentView;
        this.alertPositiveButton = alertPositiveButton;
        this.alertTitleText = alertTitleText;
        this.midGuideline = midGuideline;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDialogAlertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated without attaching, then added by hand when attachToParent is
     * true, so parent must be non-null in that case or addView throws.
     */
    @NonNull
    public static FragmentDialogAlertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_dialog_alert, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up children in a fixed order: description, negative, okay, positive, title, guideline.
     * The first null leaves the labelled block with id still holding that child's ID, and the
     * error names it. The root must be a ConstraintLayout or the cast throws ClassCastException.
     */
    @NonNull
    public static FragmentDialogAlertBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.alertDescriptionText;
            TextView alertDescriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (alertDescriptionText == null) {
                break missingId;
            }

            id = R.id.alertNegativeButton;
            TextView alertNegativeButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (alertNegativeButton == null) {
                break missingId;
            }

            id = R.id.alertOkayButton;
            TextView alertOkayButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (alertOkayButton == null) {
                break missingId;
            }

            // Taken from the root, not looked up, so it cannot be missing.
            ConstraintLayout alertParentView = (ConstraintLayout) rootView;

            id = R.id.alertPositiveButton;
            TextView alertPositiveButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (alertPositiveButton == null) {
                break missingId;
            }

            id = R.id.alertTitleText;
            TextView alertTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (alertTitleText == null) {
                break missingId;
            }

            id = R.id.midGuideline;
            Guideline midGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (midGuideline == null) {
                break missingId;
            }

            return new FragmentDialogAlertBinding((ConstraintLayout) rootView, alertDescriptionText,
                    alertNegativeButton, alertOkayButton, alertParentView, alertPositiveButton,
                    alertTitleText, midGuideline);
        }
        // Resolves the numeric ID to its resource name so the exception names the missing view,
        // for example a layout lacking the title view reports that view's ID name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
