/*
 * Holds typed references to the text editor's action controls: four image buttons, a done text
 * view and two constraint groups, all found inside one root view. Callers either call bind on a
 * view that already holds the layout, or call inflate, which adds the layout to a parent and binds
 * that parent. Lookups run in a fixed order, and the first absent view stops binding with an
 * exception that names its resource. A returned instance therefore has every field set.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewTextEditorActionsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView editorTextAlignBtn;

  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references, so
   * callers can show or hide a set of controls at once.
   */
  @NonNull
  public final Group editorTextAppearanceParamsGroup;

  @NonNull
  public final ImageView editorTextColorBtn;

  @NonNull
  public final TextView editorTextDoneBtn;

  @NonNull
  public final ImageView editorTextFillBtn;

  @NonNull
  public final Group editorTextSettingParamsGroup;

  @NonNull
  public final ImageView editorTextTypefaceBtn;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field is ever null.
   */
  private ViewTextEditorActionsBinding(@NonNull View rootView,
      @NonNull ImageView editorTextAlignBtn, @NonNull Group editorTextAppearanceParamsGroup,
      @NonNull ImageView editorTextColorBtn, @NonNull TextView editorTextDoneBtn,
      @NonNull ImageView editorTextFillBtn, @NonNull Group editorTextSettingParamsGroup,
      @NonNull ImageView editorTextTypefaceBtn) {
    this.rootView = rootView;
    this.editorTextAlignBtn = editorTextAlignBtn;
    this.editorTextAppearanceParamsGroup = editorTextAppearanceParamsGroup;
    this.editorTextColorBtn = editorTextColorBtn;
    this.editorTextDoneBtn = editorTextDoneBtn;
    this.editorTextFillBtn = editorTextFillBtn;
    this.editorTextSettingParamsGroup = editorTextSettingParamsGroup;
    this.editorTextTypefaceBtn = editorTextTypefaceBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTextEditorActionsBinding bind(@NonNull View rootView) {
    // Each step stores the id before searching. Breaking out of the labeled block therefore leaves
    // id holding the first view that was not found, and the error after the block reports it.
    int id;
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

      id = R.id.editorTextDoneBtn;
      TextView editorTextDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextDoneBtn == null) {
        break missingId;
      }

      id = R.id.editorTextFillBtn;
      ImageView editorTextFillBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextFillBtn == null) {
        break missingId;
      }

      id = R.id.editorTextSettingParamsGroup;
      Group editorTextSettingParamsGroup = ViewBindings.findChildViewById(rootView, id);
      if (editorTextSettingParamsGroup == null) {
        break missingId;
      }

      id = R.id.editorTextTypefaceBtn;
      ImageView editorTextTypefaceBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextTypefaceBtn == null) {
        break missingId;
      }

      return new ViewTextEditorActionsBinding(rootView, editorTextAlignBtn,
          editorTextAppearanceParamsGroup, editorTextColorBtn, editorTextDoneBtn,
          editorTextFillBtn, editorTextSettingParamsGroup, editorTextTypefaceBtn);
    }
    // The message carries the resource name in package:type/entry form rather than the raw integer
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewTextEditorActionsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not checked at run time, so a null parent is rejected here by name before
    // inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent, so bind searches parent, and
    // getRoot later returns parent itself rather than a separate view.
    inflater.inflate(R.layout.view_text_editor_actions, parent);
    return bind(parent);
  }
}
