/*
 * Gives typed access to the fragment_pip_settings layout: two RecyclerViews, a title TextView, and
 * the root ConstraintLayout, which is also exposed as pipSettingParentView. inflate builds the
 * hierarchy and passes it to bind. bind looks up the three child ids in order and throws a
 * NullPointerException naming the first one that is missing.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.cameraui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentPipSettingsBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView pipSettingActionsRecyclerView;

    @NonNull
    public final RecyclerView pipSettingLayoutRecyclerView;

    /**
     * Same object as the root returned by getRoot, not a separate child view.
     */
    @NonNull
    public final ConstraintLayout pipSettingParentView;

    @NonNull
    public final TextView pipSettingTitleText;

    /**
     * Private, so only bind can create a binding, after all lookups have succeeded.
     */
    private FragmentPipSettingsBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull RecyclerView pipSettingActionsRecyclerView,
            @NonNull RecyclerView pipSettingLayoutRecyclerView,
            @NonNull ConstraintLayout pipSettingParentView,
            @NonNull TextView pipSettingTitleText) {
        this.rootView = rootView;
        this.pipSettingActionsRecyclerView = pipSettingActionsRecyclerView;
        this.pipSettingLayoutRecyclerView = pipSettingLayoutRecyclerView;
        this.pipSettingParentView = pipSettingParentView;
        this.pipSettingTitleText = pipSettingTitleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPipSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPipSettingsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach set to false gives the root layout params from parent and
        // still returns the root itself, which is what bind expects.
        View root = inflater.inflate(R.layout.fragment_pip_settings, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPipSettingsBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first, so a missing view can be named in the error.
        int id;
        // A break from this block jumps to the error after it, with id holding the last id that
        // was looked up.
        missingId: {
            id = R.id.pipSettingActionsRecyclerView;
            RecyclerView pipSettingActionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (pipSettingActionsRecyclerView == null) {
                break missingId;
            }

            id = R.id.pipSettingLayoutRecyclerView;
            RecyclerView pipSettingLayoutRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (pipSettingLayoutRecyclerView == null) {
                break missingId;
            }

            // The root is cast here, after both list lookups, so a root that is not a
            // ConstraintLayout fails with ClassCastException only once both lists were found.
            ConstraintLayout pipSettingParentView = (ConstraintLayout) rootView;

            id = R.id.pipSettingTitleText;
            TextView pipSettingTitleText = ViewBindings.findChildViewById(rootView, id);
            if (pipSettingTitleText == null) {
                break missingId;
            }

            return new FragmentPipSettingsBinding((ConstraintLayout) rootView,
                    pipSettingActionsRecyclerView, pipSettingLayoutRecyclerView, pipSettingParentView,
                    pipSettingTitleText);
        }
        // For example, a missing title leaves id at R.id.pipSettingTitleText, and the message ends
        // with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
