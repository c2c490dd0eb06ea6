/*
 * Wraps the captions typeface item, whose entire layout is one AppCompatTextView root with no
 * child views. inflate builds it, and bind only checks the root for null and casts it.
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

public final class ItemCaptionsTypefaceBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  private ItemCaptionsTypefaceBinding(@NonNull AppCompatTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCaptionsTypefaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCaptionsTypefaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_captions_typeface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCaptionsTypefaceBinding bind(@NonNull View rootView) {
    // Null gives a NullPointerException with message rootView; any view that is not an
    // AppCompatTextView fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemCaptionsTypefaceBinding((AppCompatTextView) rootView);
  }
}
