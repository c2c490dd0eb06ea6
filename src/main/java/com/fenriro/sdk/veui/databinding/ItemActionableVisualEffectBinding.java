/*
 * Wraps the visual effect item layout, which is a single ActionableEffectView root and nothing
 * else to bind. inflate builds it and bind checks the root for null and casts it.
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

public final class ItemActionableVisualEffectBinding implements ViewBinding {
  @NonNull
  private final ActionableEffectView rootView;

  private ItemActionableVisualEffectBinding(@NonNull ActionableEffectView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ActionableEffectView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemActionableVisualEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemActionableVisualEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent-specific layout params;
    // addView below attaches it when requested.
    View root = inflater.inflate(R.layout.item_actionable_visual_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemActionableVisualEffectBinding bind(@NonNull View rootView) {
    // Null fails here with message rootView; any view that is not an ActionableEffectView fails at
    // the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemActionableVisualEffectBinding((ActionableEffectView) rootView);
  }
}
