/*
 * Binds item_trimmer_action_button, an icon and a label inside a ConstraintLayout root. inflate
 * builds the views and hands the root to bind. bind finds the icon, then the label, and returns a
 * binding only when both exist. Otherwise it throws a NullPointerException whose message carries
 * the resource name of the first missing ID.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemTrimmerActionButtonBinding implements ViewBinding {

    /**
     * getRoot returns this typed as ConstraintLayout, so callers need no cast.
     */
    private final ConstraintLayout rootView;

    public final ImageView trimmerActionButtonIcon;

    public final AppCompatTextView trimmerActionButtonLabel;

    private ItemTrimmerActionButtonBinding(final ConstraintLayout rootView,
                                           final ImageView trimmerActionButtonIcon,
                                           final AppCompatTextView trimmerActionButtonLabel) {
        this.rootView = rootView;
        this.trimmerActionButtonIcon = trimmerActionButtonIcon;
        this.trimmerActionButtonLabel = trimmerActionButtonLabel;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ItemTrimmerActionButtonBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * inflate always inflates with attachToRoot false, so the returned view is the new root
     * whether or not attachToParent is set. If attachToParent is true, parent must be non-null or
     * addView throws.
     */
    public static ItemTrimmerActionButtonBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                         boolean attachToParent) {
        final View view = inflater.inflate(R.layout.item_trimmer_action_button, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ItemTrimmerActionButtonBinding bind(View rootView) {
        int id;
        // id tracks the current lookup, so breaking out leaves it naming the view that was absent.
        // For example, a missing label leaves id at R.id.trimmerActionButtonLabel.
        missingId:
        {
            id = R.id.trimmerActionButtonIcon;
            final ImageView trimmerActionButtonIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (trimmerActionButtonIcon != null) {
                id = R.id.trimmerActionButtonLabel;
                final AppCompatTextView trimmerActionButtonLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                if (trimmerActionButtonLabel != null) {
                    // A root that is not a ConstraintLayout, or children of the wrong class, throw
                    // ClassCastException rather than the missing-view exception.
                    return new ItemTrimmerActionButtonBinding((ConstraintLayout) rootView, trimmerActionButtonIcon, trimmerActionButtonLabel);
                } else {
                    break missingId;
                }
            } else {
                break missingId;
            }
        }
        // getResourceName turns the numeric ID into its package:type/name form, so the message is
        // readable.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
