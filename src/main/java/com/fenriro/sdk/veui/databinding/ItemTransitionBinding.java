/*
 * Binds item_transition, whose LinearLayout root holds an image, a thumbnail frame and a title.
 * bind looks these three up in that order and throws a NullPointerException naming the first one
 * it cannot find. transitionParent is never looked up by ID: it is the root itself, so
 * transitionParent and getRoot return the same LinearLayout.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemTransitionBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final AppCompatImageView transitionItemImage;

    public final FrameLayout transitionItemThumb;

    public final TextView transitionItemTitle;

    /**
     * Same instance as rootView, taken from the root in bind rather than found among its children.
     */
    public final LinearLayout transitionParent;

    private ItemTransitionBinding(final LinearLayout rootView,
                                  final AppCompatImageView transitionItemImage,
                                  final FrameLayout transitionItemThumb,
                                  final TextView transitionItemTitle,
                                  final LinearLayout transitionParent) {
        this.rootView = rootView;
        this.transitionItemImage = transitionItemImage;
        this.transitionItemThumb = transitionItemThumb;
        this.transitionItemTitle = transitionItemTitle;
        this.transitionParent = transitionParent;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching; the caller must add getRoot to a container.
     */
    public static ItemTransitionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemTransitionBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                boolean attachToParent) {
        // attachToRoot is kept false because attaching here would make inflate return the parent,
        // not the new root, and bind needs the new root. The optional attach happens afterwards
        // through addView.
        final View view = inflater.inflate(R.layout.item_transition, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ItemTransitionBinding bind(View rootView) {
        int id;
        // Example: if the thumb is missing, id is left at R.id.transitionItemThumb when the break
        // runs, so the message names that resource and the title is never searched.
        missingId:
        {
            id = R.id.transitionItemImage;
            final AppCompatImageView transitionItemImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (transitionItemImage != null) {
                id = R.id.transitionItemThumb;
                final FrameLayout transitionItemThumb = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                if (transitionItemThumb != null) {
                    id = R.id.transitionItemTitle;
                    final TextView transitionItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (transitionItemTitle != null) {
                        // This one cast supplies both the root and transitionParent; a root that
                        // is not a LinearLayout throws ClassCastException here.
                        final LinearLayout transitionParent = (LinearLayout) rootView;
                        return new ItemTransitionBinding((LinearLayout) rootView, transitionItemImage, transitionItemThumb, transitionItemTitle, transitionParent);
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
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
