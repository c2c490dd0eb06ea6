/*
 * Binds a wait dialog layout holding a blur view and an image view. Unlike the other bindings
 * here, inflate places the layout's contents directly into the given parent and binds that parent,
 * so the binding's root is the caller's ViewGroup rather than a new view. bind checks both
 * children by ID and throws naming the first one missing.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenriro.sdk.core.ui.R;
import com.fenriro.sdk.core.ui.widget.blur.BlurView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutWaitDialogBinding implements ViewBinding {
    /**
     * Refers to the parent passed to inflate, or to whatever view was passed to bind; no cast to a
     * specific layout type is made.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final BlurView waitDialogBlurView;

    @NonNull
    public final AppCompatImageView waitDialogImageView;

    private LayoutWaitDialogBinding(@NonNull View rootView,
            @NonNull BlurView waitDialogBlurView,
            @NonNull AppCompatImageView waitDialogImageView) {
        this.rootView = rootView;
        this.waitDialogBlurView = waitDialogBlurView;
        this.waitDialogImageView = waitDialogImageView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * parent is required because the inflated views are added straight into it; the explicit null
     * check throws before inflation.
     */
    @NonNull
    public static LayoutWaitDialogBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.layout_wait_dialog, parent);
        // Binds the parent rather than the value returned by inflate, so lookups search among the
        // parent's children, including any it held before.
        return bind(parent);
    }

    /**
     * The blur view is checked before the image view, and the exception names the first ID not
     * found under the root.
     */
    @NonNull
    public static LayoutWaitDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.waitDialogBlurView;
            BlurView waitDialogBlurView = (BlurView) ViewBindings.findChildViewById(rootView, id);
            if (waitDialogBlurView == null) {
                break missingId;
            }

            id = R.id.waitDialogImageView;
            AppCompatImageView waitDialogImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (waitDialogImageView == null) {
                break missingId;
            }

            return new LayoutWaitDialogBinding(rootView, waitDialogBlurView, waitDialogImageView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
