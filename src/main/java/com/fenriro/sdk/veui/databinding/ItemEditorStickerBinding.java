/*
 * Wraps the item_editor_sticker layout, whose root is a single ImageView. The holder therefore
 * needs no child lookups, and bind only checks for null before wrapping.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;

public final class ItemEditorStickerBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  /**
   * Always the same object as rootView, because the layout's image view is its root; getRoot and
   * this field reach one ImageView.
   */
  @NonNull
  public final ImageView itemEditorStickerImage;

  private ItemEditorStickerBinding(@NonNull ImageView rootView,
      @NonNull ImageView itemEditorStickerImage) {
    this.rootView = rootView;
    this.itemEditorStickerImage = itemEditorStickerImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditorStickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEditorStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_editor_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditorStickerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Assigned from the root rather than found by id, so no missing-view error can arise for it; a
    // root that is not an ImageView fails at this cast.
    ImageView itemEditorStickerImage = (ImageView) rootView;

    return new ItemEditorStickerBinding((ImageView) rootView, itemEditorStickerImage);
  }
}
