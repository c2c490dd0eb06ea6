/*
 * Gives typed access to the search editor's cancel button, clear button and text field from the
 * view_editor_search layout. inflate places the layout's views into the given parent and binds
 * against that parent, so the parent becomes the root. bind looks up the three views by id in
 * order and throws on the first one not found, so a binding is never built with a missing view.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;

import com.fenriro.sdk.core.ui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewEditorSearchBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView editorSearchCancelButton;

  @NonNull
  public final AppCompatImageButton editorSearchClearButton;

  @NonNull
  public final EditText editorSearchTextView;

  private ViewEditorSearchBinding(@NonNull View rootView,
      @NonNull TextView editorSearchCancelButton,
      @NonNull AppCompatImageButton editorSearchClearButton,
      @NonNull EditText editorSearchTextView) {
    this.rootView = rootView;
    this.editorSearchCancelButton = editorSearchCancelButton;
    this.editorSearchClearButton = editorSearchClearButton;
    this.editorSearchTextView = editorSearchTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorSearchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with a non-null parent and no attach flag attaches the views to parent, which is
    // why bind is handed parent next.
    inflater.inflate(R.layout.view_editor_search, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewEditorSearchBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // The three checks run in field order; for example, with the clear button missing, id stays at
    // R.id.editorSearchClearButton and the text field is never looked up.
    missingId: {
      id = R.id.editorSearchCancelButton;
      TextView editorSearchCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (editorSearchCancelButton == null) {
        break missingId;
      }

      id = R.id.editorSearchClearButton;
      AppCompatImageButton editorSearchClearButton = ViewBindings.findChildViewById(rootView, id);
      if (editorSearchClearButton == null) {
        break missingId;
      }

      id = R.id.editorSearchTextView;
      EditText editorSearchTextView = ViewBindings.findChildViewById(rootView, id);
      if (editorSearchTextView == null) {
        break missingId;
      }

      return new ViewEditorSearchBinding(rootView, editorSearchCancelButton, editorSearchClearButton,
          editorSearchTextView);
    }
    // getResourceName turns the kept id into its resource name so the message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
