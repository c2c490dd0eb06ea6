/*
 * Wraps the item_text_captions_color layout, whose root is a CaptionsCheckableColorView. The
 * holder keeps only that root and offers no child fields.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.CaptionsCheckableColorView;

import androidx.viewbinding.ViewBinding;

public final class ItemTextCaptionsColorBinding implements ViewBinding {
  @NonNull
  private final CaptionsCheckableColorView rootView;

  private ItemTextCaptionsColorBinding(@NonNull CaptionsCheckableColorView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CaptionsCheckableColorView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextCaptionsColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextCaptionsColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. With attachToParent true the view is added by
    // addView afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_text_captions_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextCaptionsColorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup happens. A root that is not a CaptionsCheckableColorView fails at this cast
    // with ClassCastException.
    return new ItemTextCaptionsColorBinding((CaptionsCheckableColorView) rootView);
  }
}
