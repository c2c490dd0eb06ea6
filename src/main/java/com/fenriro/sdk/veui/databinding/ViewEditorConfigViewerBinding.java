/*
 * Binds the view_editor_config_viewer layout: a LinearLayout root holding a close image and a text
 * view. The inflate overloads build the tree and pass its root to bind, which looks up the close
 * view and the text by id. The root is exposed both by getRoot and by
 * editorConfigViewerParentView, which hold the same object.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewEditorConfigViewerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView editorConfigViewerCloseView;

  /**
   * Same object as rootView, assigned by cast in bind.
   */
  @NonNull
  public final LinearLayout editorConfigViewerParentView;

  @NonNull
  public final TextView editorConfigViewerText;

  private ViewEditorConfigViewerBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView editorConfigViewerCloseView,
      @NonNull LinearLayout editorConfigViewerParentView,
      @NonNull TextView editorConfigViewerText) {
    this.rootView = rootView;
    this.editorConfigViewerCloseView = editorConfigViewerCloseView;
    this.editorConfigViewerParentView = editorConfigViewerParentView;
    this.editorConfigViewerText = editorConfigViewerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorConfigViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEditorConfigViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams; attaching is done by addView below and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.view_editor_config_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEditorConfigViewerBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its resource name.
    int id;
    missingId: {
      id = R.id.editorConfigViewerCloseView;
      AppCompatImageView editorConfigViewerCloseView =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorConfigViewerCloseView == null) {
        break missingId;
      }

      // Taken from the root by cast, not by lookup, because findChildViewById never matches the
      // root. id is left unchanged, so this step is never named in the error. A root that isn't a
      // LinearLayout throws ClassCastException here, after the close-view lookup has already run.
      LinearLayout editorConfigViewerParentView = (LinearLayout) rootView;

      id = R.id.editorConfigViewerText;
      TextView editorConfigViewerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editorConfigViewerText == null) {
        break missingId;
      }

      return new ViewEditorConfigViewerBinding((LinearLayout) rootView,
          editorConfigViewerCloseView, editorConfigViewerParentView, editorConfigViewerText);
    }
    // Only editorConfigViewerCloseView or editorConfigViewerText can be reported, the two ids that
    // are looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
