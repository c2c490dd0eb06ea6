/*
 * Wraps the item_text_editor_color layout, whose root is a CheckableColorView. getRoot is the only
 * accessor, and bind checks nothing beyond null and the root type.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.CheckableColorView;

import androidx.viewbinding.ViewBinding;

public final class ItemTextEditorColorBinding implements ViewBinding {
  @NonNull
  private final CheckableColorView rootView;

  private ItemTextEditorColorBinding(@NonNull CheckableColorView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CheckableColorView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextEditorColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextEditorColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so that parent only shapes the layout params. The view is added
    // through addView when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_text_editor_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextEditorColorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than CheckableColorView fails here with ClassCastException.
    return new ItemTextEditorColorBinding((CheckableColorView) rootView);
  }
}
