/*
 * Connects the item_text_style_group layout to typed view references. Both inflate overloads build
 * the layout and then call bind, which finds the selection indicator and the text inside a
 * FrameLayout root. bind returns a binding only when both views exist, so every instance holds
 * non-null views.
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

public final class ItemTextStyleGroupBinding implements ViewBinding {

    private final FrameLayout rootView;

    public final View selectionIndicator;

    public final TextView text;

    private ItemTextStyleGroupBinding(final FrameLayout rootView, final View selectionIndicator,
                                      final TextView text) {
        this.rootView = rootView;
        this.selectionIndicator = selectionIndicator;
        this.text = text;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout parameters are not resolved against any container and
     * nothing is attached; the caller places getRoot itself.
     */
    public static ItemTextStyleGroupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemTextStyleGroupBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                    boolean attachToParent) {
        // parent is passed only to resolve layout parameters, with attaching left to addView.
        // Passing true with a null parent makes addView throw a NullPointerException.
        final View view = inflater.inflate(R.layout.item_text_style_group, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ItemTextStyleGroupBinding bind(View rootView) {
        int id;
        // id always holds the ID being looked up. A failed lookup breaks out with id still set to
        // the missing view's ID, and selectionIndicator is checked before text.
        missingId:
        {
            id = R.id.selectionIndicator;
            final View selectionIndicator = ViewBindings.findChildViewById(rootView, id);
            if (selectionIndicator != null) {
                id = R.id.text;
                final TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (text != null) {
                    // If the root is not a FrameLayout, this cast throws ClassCastException
                    // instead of the missing-view error.
                    return new ItemTextStyleGroupBinding((FrameLayout) rootView, selectionIndicator, text);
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
