/*
 * Wraps the item_interest layout, whose root is an AppCompatTextView exposed both through getRoot
 * and as interestEditView: one object under two names.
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

public final class ItemInterestBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  @NonNull
  public final AppCompatTextView interestEditView;

  private ItemInterestBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView interestEditView) {
    this.rootView = rootView;
    this.interestEditView = interestEditView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInterestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInterestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes layout params without the view being attached. addView attaches it
    // only when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_interest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInterestBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The field is the root itself, not a child found by id, so bind has no missing-view failure.
    // Only a null root or a root of another type fails.
    AppCompatTextView interestEditView = (AppCompatTextView) rootView;

    return new ItemInterestBinding((AppCompatTextView) rootView, interestEditView);
  }
}
