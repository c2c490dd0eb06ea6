/*
 * Holds the item_equalizer_effect layout, a ConstraintLayout root with one CheckableEffectView
 * child. Inflating goes through bind, which finds the child by id. bind either returns the holder
 * or throws a NullPointerException naming the missing id, so callers never receive a holder with a
 * null field.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.core.ui.widget.CheckableEffectView;
import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemEqualizerEffectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckableEffectView equalizerItemEffectView;

  private ItemEqualizerEffectBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckableEffectView equalizerItemEffectView) {
    this.rootView = rootView;
    this.equalizerItemEffectView = equalizerItemEffectView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEqualizerEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEqualizerEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation. Attachment is a separate addView
    // step that runs only when attachToParent is true and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_equalizer_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEqualizerEffectBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.equalizerItemEffectView;
      CheckableEffectView equalizerItemEffectView = (CheckableEffectView) ViewBindings.findChildViewById(rootView, id);
      if (equalizerItemEffectView == null) {
        break missingId;
      }

      // Reached only after the child lookup succeeded. The root cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new ItemEqualizerEffectBinding((ConstraintLayout) rootView, equalizerItemEffectView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
