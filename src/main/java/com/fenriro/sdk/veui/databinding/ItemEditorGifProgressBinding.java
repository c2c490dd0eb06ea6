/*
 * Holds the root FrameLayout of the item_editor_gif_progress layout and exposes no child views.
 * inflate builds the view, and bind wraps an existing root view of that type.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;

public final class ItemEditorGifProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ItemEditorGifProgressBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditorGifProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEditorGifProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params. Attaching happens through addView when
    // attachToParent is true, so that case needs a non-null parent.
    View root = inflater.inflate(R.layout.item_editor_gif_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditorGifProgressBinding bind(@NonNull View rootView) {
    // bind checks only for null and for the root type. Because no child lookup takes place, any
    // FrameLayout is accepted, and a view of a different type fails with ClassCastException at the
    // cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemEditorGifProgressBinding((FrameLayout) rootView);
  }
}
