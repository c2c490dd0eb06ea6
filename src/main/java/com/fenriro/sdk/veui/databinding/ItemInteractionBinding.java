/*
 * Wraps the item_interaction layout, whose root is a bare ImageView with no children exposed, so
 * getRoot is the only accessor.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;

public final class ItemInteractionBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private ItemInteractionBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInteractionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInteractionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so that parent only shapes the layout params. addView does the
    // attaching when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_interaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInteractionBinding bind(@NonNull View rootView) {
    // The only checks are this null test and the ImageView cast below; no id lookup takes place.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemInteractionBinding((ImageView) rootView);
  }
}
