/*
 * Exposes the no-connection layout, a ConstraintLayout root with two TextViews and a Button, as
 * final fields. The inflate overloads create the root, optionally add it to a parent, and pass it
 * to bind. bind requires all three children and throws a NullPointerException naming the first
 * missing one.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewNoConnectionBinding implements ViewBinding {

    /**
     * Typed as ConstraintLayout so getRoot hands callers the layout class directly; bind enforces
     * this with a cast on the root.
     */
    private  final ConstraintLayout rootView;

    public final TextView noConnectionMessageView;

    public final Button noConnectionRetryButton;

    public final TextView noConnectionTitleView;

    private ViewNoConnectionBinding(final ConstraintLayout rootView,
                                    final TextView noConnectionMessageView,
                                    final Button noConnectionRetryButton,
                                    final TextView noConnectionTitleView) {
        this.rootView = rootView;
        this.noConnectionMessageView = noConnectionMessageView;
        this.noConnectionRetryButton = noConnectionRetryButton;
        this.noConnectionTitleView = noConnectionTitleView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ViewNoConnectionBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    public static ViewNoConnectionBinding inflate(final LayoutInflater inflater,
                                                  final ViewGroup parent,
                                                  final boolean attachToParent) {
        // The parent supplies layout params only; attachment happens below so that bind always
        // receives the inflated root, not the parent.
        final View root = inflater.inflate(R.layout.view_no_connection, parent, false);

        // With attachToParent true the parent must not be null, since addView is invoked on it;
        // root goes in as its last child.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);

    }

    public static ViewNoConnectionBinding bind(final View rootView) {

        // ID of the view being looked up, reported if it is missing
        int id = R.id.noConnectionMessageView;
        final TextView noConnectionMessageView = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (noConnectionMessageView != null) {
            id = R.id.noConnectionRetryButton;
            // The cast to Button fails with ClassCastException if the view carrying this ID is
            // another class, before the null check runs.
            final Button noConnectionRetryButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (noConnectionRetryButton != null) {
                id = R.id.noConnectionTitleView;
                final TextView noConnectionTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (noConnectionTitleView != null) {
                    // A root that is not a ConstraintLayout passes all three lookups but fails
                    // here with ClassCastException.
                    return new ViewNoConnectionBinding((ConstraintLayout) rootView,
                                                noConnectionMessageView,
                                                noConnectionRetryButton,
                                                noConnectionTitleView);
                }
            }
        }

        // Names the first ID that was not found among the root's descendants. With both text views
        // missing, only R.id.noConnectionMessageView is reported, because it is searched first.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }


}
