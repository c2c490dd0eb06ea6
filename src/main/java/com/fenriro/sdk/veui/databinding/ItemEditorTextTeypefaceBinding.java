/*
 * Wraps the item_editor_text_teypeface layout, whose root is one TextView; the public textView
 * field and getRoot return that same view.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;

public final class ItemEditorTextTeypefaceBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textView;

  private ItemEditorTextTeypefaceBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditorTextTeypefaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEditorTextTeypefaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. With attachToParent true the view is added by
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_editor_text_teypeface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditorTextTeypefaceBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Taken from the root instead of looked up by id, so a root of any other type fails at this
    // cast with ClassCastException, and no missing-id message is built.
    TextView textView = (TextView) rootView;

    return new ItemEditorTextTeypefaceBinding((TextView) rootView, textView);
  }
}
