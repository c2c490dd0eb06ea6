/*
 * Wraps the item_text_editor_typeface layout, whose root is an AppCompatTextView. The holder
 * exposes that root only through getRoot and has no child fields.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;

public final class ItemTextEditorTypefaceBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  private ItemTextEditorTypefaceBinding(@NonNull AppCompatTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextEditorTypefaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextEditorTypefaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params during inflation but not attached to. addView does that
    // when attachToParent is true, requiring a non-null parent.
    View root = inflater.inflate(R.layout.item_text_editor_typeface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextEditorTypefaceBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id lookup takes place. A root that is not an AppCompatTextView fails at this cast with
    // ClassCastException.
    return new ItemTextEditorTypefaceBinding((AppCompatTextView) rootView);
  }
}
