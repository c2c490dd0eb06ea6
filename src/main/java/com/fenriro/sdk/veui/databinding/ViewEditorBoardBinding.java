/*
 * Binds the view_editor_board layout, whose content is inflated into a container the caller
 * supplies, which then serves as the root. It exposes a single delete ImageView. inflate adds the
 * layout to parent and calls bind on parent, which finds the image by id or throws a
 * NullPointerException naming the missing id.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewEditorBoardBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView editorBoardDeleteImage;

  private ViewEditorBoardBinding(@NonNull View rootView,
      @NonNull ImageView editorBoardDeleteImage) {
    this.rootView = rootView;
    this.editorBoardDeleteImage = editorBoardDeleteImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorBoardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit check because parent becomes the root; the annotation is not enforced at run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The return value is parent itself once the content is attached, so it is ignored.
    inflater.inflate(R.layout.view_editor_board, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewEditorBoardBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its resource name.
    int id;
    missingId: {
      id = R.id.editorBoardDeleteImage;
      // Searched among the root's children and their subtrees; an id on the root itself would not
      // match.
      ImageView editorBoardDeleteImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorBoardDeleteImage == null) {
        break missingId;
      }

      return new ViewEditorBoardBinding(rootView, editorBoardDeleteImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
