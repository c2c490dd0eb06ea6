/*
 * Binds one row of the caption language list, a CheckBox and a TextView inside a ConstraintLayout
 * root. inflate expands the row layout and hands it to bind, which resolves both children by id,
 * checkBox first and then languageTV, and throws if either is absent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CaptionsLanguageListItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final TextView languageTV;

    private CaptionsLanguageListItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull CheckBox checkBox, @NonNull TextView languageTV) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.languageTV = languageTV;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CaptionsLanguageListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CaptionsLanguageListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build layout params from it without
        // attaching. The explicit addView below does the attaching and needs a non-null parent
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.captions_language_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CaptionsLanguageListItemBinding bind(@NonNull View rootView) {
        int id;
        // If checkBox is missing, the break fires with id equal to R.id.checkBox and languageTV is
        // never looked up.
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.languageTV;
            TextView languageTV = ViewBindings.findChildViewById(rootView, id);
            if (languageTV == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
            return new CaptionsLanguageListItemBinding((ConstraintLayout) rootView, checkBox,
                    languageTV);
        }
        // getResourceName gives the full resource name of whichever id was set last, which is the
        // one that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
