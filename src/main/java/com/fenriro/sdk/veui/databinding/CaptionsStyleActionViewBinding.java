/*
 * Binds the caption style action controls, five ImageView buttons and one ConstraintLayout Group.
 * Its single inflate overload needs a parent. The layout is inflated directly into that parent,
 * and the parent itself is then passed to bind and becomes the binding's root. bind looks up each
 * control by id within that root and throws on the first one it cannot find.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CaptionsStyleActionViewBinding implements ViewBinding {
    /**
     * Typed as plain View because it holds the caller's parent, or whatever view was passed to
     * bind, rather than a view created by this layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView editorTextAlignBtn;

    /**
     * A ConstraintLayout Group applies its visibility to the views it references; which controls
     * those are is set in the layout, not here.
     */
    @NonNull
    public final Group editorTextAppearanceParamsGroup;

    @NonNull
    public final ImageView editorTextColorBtn;

    @NonNull
    public final ImageView editorTextFillBtn;

    @NonNull
    public final ImageView editorTextStyleBtn;

    @NonNull
    public final ImageView editorTextTypefaceBtn;

    private CaptionsStyleActionViewBinding(@NonNull View rootView,
            @NonNull ImageView editorTextAlignBtn,
            @NonNull Group editorTextAppearanceParamsGroup, @NonNull ImageView editorTextColorBtn,
            @NonNull ImageView editorTextFillBtn, @NonNull ImageView editorTextStyleBtn,
            @NonNull ImageView editorTextTypefaceBtn) {
        this.rootView = rootView;
        this.editorTextAlignBtn = editorTextAlignBtn;
        this.editorTextAppearanceParamsGroup = editorTextAppearanceParamsGroup;
        this.editorTextColorBtn = editorTextColorBtn;
        this.editorTextFillBtn = editorTextFillBtn;
        this.editorTextStyleBtn = editorTextStyleBtn;
        this.editorTextTypefaceBtn = editorTextTypefaceBtn;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CaptionsStyleActionViewBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // parent serves both as the attach target and as the root given to bind, so a null one is
        // rejected before inflating.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null root this inflate overload attaches the new views to parent. Its return
        // value is unused because bind runs on parent.
        inflater.inflate(R.layout.captions_style_action_view, parent);
        return bind(parent);
    }

    @NonNull
    public static CaptionsStyleActionViewBinding bind(@NonNull View rootView) {
        int id;
        // Lookups follow field order and stop at the first miss. A layout lacking both
        // editorTextColorBtn and editorTextTypefaceBtn reports only editorTextColorBtn.
        missingId: {
            id = R.id.editorTextAlignBtn;
            ImageView editorTextAlignBtn = ViewBindings.findChildViewById(rootView, id);
            if (editorTextAlignBtn == null) {
                break missingId;
            }

            id = R.id.editorTextAppearanceParamsGroup;
            Group editorTextAppearanceParamsGroup = ViewBindings.findChildViewById(rootView, id);
            if (editorTextAppearanceParamsGroup == null) {
                break missingId;
            }

            id = R.id.editorTextColorBtn;
            ImageView editorTextColorBtn = ViewBindings.findChildViewById(rootView, id);
            if (editorTextColorBtn == null) {
                break missingId;
            }

            id = R.id.editorTextFillBtn;
            ImageView editorTextFillBtn = ViewBindings.findChildViewById(rootView, id);
            if (editorTextFillBtn == null) {
                break missingId;
            }

            id = R.id.editorTextStyleBtn;
            ImageView editorTextStyleBtn = ViewBindings.findChildViewById(rootView, id);
            if (editorTextStyleBtn == null) {
                break missingId;
            }

            id = R.id.editorTextTypefaceBtn;
            ImageView editorTextTypefaceBtn = ViewBindings.findChildViewById(rootView, id);
            if (editorTextTypefaceBtn == null) {
                break missingId;
            }

            // No cast is made here, so any View type can serve as the root.
            return new CaptionsStyleActionViewBinding(rootView, editorTextAlignBtn,
                    editorTextAppearanceParamsGroup, editorTextColorBtn, editorTextFillBtn,
                    editorTextStyleBtn, editorTextTypefaceBtn);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
