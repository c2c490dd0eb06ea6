/*
 * Binds the time effect item layout, whose root is itself an ActionableEffectView with no
 * referenced children. Both inflate overloads end in bind, which rejects a null root and casts the
 * view it is given.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.ActionableEffectView;

import androidx.viewbinding.ViewBinding;

public final class ItemActionableTimeEffectBinding implements ViewBinding {
  @NonNull
  private final ActionableEffectView rootView;

  private ItemActionableTimeEffectBinding(@NonNull ActionableEffectView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ActionableEffectView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemActionableTimeEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemActionableTimeEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is attached by addView below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_actionable_time_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemActionableTimeEffectBinding bind(@NonNull View rootView) {
    // The null check is the only validation; a non-null view of the wrong type fails at the cast
    // below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemActionableTimeEffectBinding((ActionableEffectView) rootView);
  }
}
