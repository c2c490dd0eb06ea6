/*
 * Wraps the item_editor_lut layout, whose root view is itself a CheckableArEffectView, so the
 * holder's only reference is that root, returned by getRoot.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.ui.widget.CheckableArEffectView;
import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;

public final class ItemEditorLutBinding implements ViewBinding {
  @NonNull
  private final CheckableArEffectView rootView;

  private ItemEditorLutBinding(@NonNull CheckableArEffectView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CheckableArEffectView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditorLutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEditorLutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens through addView when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_editor_lut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditorLutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a CheckableArEffectView; any other type fails here with ClassCastException.
    return new ItemEditorLutBinding((CheckableArEffectView) rootView);
  }
}
