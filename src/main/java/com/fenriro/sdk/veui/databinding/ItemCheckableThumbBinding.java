/*
 * Inflates or wraps the item_checkable_thumb layout and keeps typed references to its
 * ConstraintLayout root, a TextView for the duration and a BorderedImageView, so callers reach
 * those views without their own lookups. Both inflate overloads end in bind. bind resolves each
 * child by id in a fixed order and either builds the holder or throws, naming the first id it
 * could not find.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemCheckableThumbBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView thumbDurationView;

  @NonNull
  public final BorderedImageView thumbImageView;

  private ItemCheckableThumbBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView thumbDurationView, @NonNull BorderedImageView thumbImageView) {
    this.rootView = rootView;
    this.thumbDurationView = thumbDurationView;
    this.thumbImageView = thumbImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCheckableThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCheckableThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout params from the parent without
    // attaching the view. Attaching, when asked, is then done by addView, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_checkable_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCheckableThumbBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    // id always holds the id being checked, so after a break it names the missing view. For
    // example, if thumbDurationView exists but thumbImageView does not, the message carries the
    // resource name of thumbImageView.
    missingId: {
      id = R.id.thumbDurationView;
      TextView thumbDurationView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (thumbDurationView == null) {
        break missingId;
      }

      id = R.id.thumbImageView;
      BorderedImageView thumbImageView = (BorderedImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbImageView == null) {
        break missingId;
      }

      return new ItemCheckableThumbBinding((ConstraintLayout) rootView, thumbDurationView,
          thumbImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
