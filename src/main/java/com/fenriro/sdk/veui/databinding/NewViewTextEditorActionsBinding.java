/*
 * Binds new_view_text_editor_actions by inflating it directly into a caller's container. inflate
 * requires the parent, attaches the layout's views to it and binds the parent, so getRoot returns
 * that container. bind looks up four ImageViews and two ConstraintLayout Group helpers in a fixed
 * order and builds the binding only when all six are present. Otherwise it throws a
 * NullPointerException naming the first absent ID.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NewViewTextEditorActionsBinding implements ViewBinding {

    /**
     * Plain View: it is the parent given to inflate or the view given to bind, with no class
     * required.
     */
    private final View rootView;

    public final ImageView editorTextAlignBtn;

    /**
     * Found and cast like any child view, so the view carrying this ID must be a ConstraintLayout
     * Group or a subclass.
     */
    public final Group editorTextAppearanceParamsGroup;

    public final ImageView editorTextColorBtn;

    public final ImageView editorTextFillBtn;

    /**
     * Needs the same Group type as the appearance group; any other class throws ClassCastException
     * in bind.
     */
    public final Group editorTextSettingParamsGroup;

    public final ImageView editorTextTypefaceBtn;

    /**
     * Only stores references. bind reaches this only with all six views non-null.
     */
    private NewViewTextEditorActionsBinding(final View rootView,
                                            final ImageView editorTextAlignBtn,
                                            final Group editorTextAppearanceParamsGroup,
                                            final ImageView editorTextColorBtn,
                                            final ImageView editorTextFillBtn,
                                            final Group editorTextSettingParamsGroup,
                                            final ImageView editorTextTypefaceBtn) {
        this.rootView = rootView;
        this.editorTextAlignBtn = editorTextAlignBtn;
        this.editorTextAppearanceParamsGroup = editorTextAppearanceParamsGroup;
        this.editorTextColorBtn = editorTextColorBtn;
        this.editorTextFillBtn = editorTextFillBtn;
        this.editorTextSettingParamsGroup = editorTextSettingParamsGroup;
        this.editorTextTypefaceBtn = editorTextTypefaceBtn;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * A parent is mandatory, because the inflated views go into it and it becomes the binding's
     * root.
     */
    public static NewViewTextEditorActionsBinding inflate(LayoutInflater inflater,
                                                          ViewGroup parent) {
        // Rejecting null here gives a named exception before the inflater could build views that
        // are attached to nothing.
        if (parent == null) {
            throw new NullPointerException("parent");
        } else {
            // Inflating with a non-null root attaches the views to parent and returns parent, so
            // the result is ignored.
            inflater.inflate(R.layout.new_view_text_editor_actions, parent);
            // The lookup covers every child of parent. If parent already has views with these IDs,
            // or this runs twice on the same parent, an earlier match may be returned instead of
            // the newly added views.
            return bind(parent);
        }
    }

    public static NewViewTextEditorActionsBinding bind(View rootView) {
        int id;
        // The label routes every failed lookup to the shared throw with id left at the missing
        // view. Example: if both the color and fill buttons are absent, the chain stops at
        // R.id.editorTextColorBtn and the fill button is never searched.
        missingId:
        {
            id = R.id.editorTextAlignBtn;
            final ImageView editorTextAlignBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (editorTextAlignBtn != null) {
                id = R.id.editorTextAppearanceParamsGroup;
                final Group editorTextAppearanceParamsGroup = (Group) ViewBindings.findChildViewById(rootView, id);
                if (editorTextAppearanceParamsGroup != null) {
                    id = R.id.editorTextColorBtn;
                    final ImageView editorTextColorBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
                    if (editorTextColorBtn != null) {
                        id = R.id.editorTextFillBtn;
                        final ImageView editorTextFillBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (editorTextFillBtn != null) {
                            id = R.id.editorTextSettingParamsGroup;
                            final Group editorTextSettingParamsGroup = (Group) ViewBindings.findChildViewById(rootView, id);
                            if (editorTextSettingParamsGroup != null) {
                                id = R.id.editorTextTypefaceBtn;
                                final ImageView editorTextTypefaceBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                if (editorTextTypefaceBtn != null) {
                                    // All six lookups succeeded; rootView is stored uncast.
                                    return new NewViewTextEditorActionsBinding(rootView, editorTextAlignBtn, editorTextAppearanceParamsGroup, editorTextColorBtn, editorTextFillBtn, editorTextSettingParamsGroup, editorTextTypefaceBtn);
                                } else {
                                    break missingId;
                                }
                            } else {
                                break missingId;
                            }
                        } else {
                            break missingId;
                        }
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
        // The message names only the first absent ID, in its package:type/name form.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
