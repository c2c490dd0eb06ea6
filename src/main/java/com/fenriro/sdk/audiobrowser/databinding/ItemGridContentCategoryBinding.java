/*
 * Binds item_grid_content_category, a ConstraintLayout root with a cover image view and a name
 * text view, to final typed fields. Both inflate overloads delegate to bind, which resolves
 * coverView and then nameView by id and builds the binding only if both exist. Otherwise it throws
 * a NullPointerException carrying the missing id's resource name.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemGridContentCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView coverView;

  @NonNull
  public final AppCompatTextView nameView;

  private ItemGridContentCategoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView coverView, @NonNull AppCompatTextView nameView) {
    this.rootView = rootView;
    this.coverView = coverView;
    this.nameView = nameView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGridContentCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGridContentCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params, and the root joins the parent solely through the
    // addView call below.
    View root = inflater.inflate(R.layout.item_grid_content_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGridContentCategoryBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it names the child that was not found;
    // coverView is tried first.
    int id;
    missingId: {
      id = R.id.coverView;
      AppCompatImageView coverView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.nameView;
      AppCompatTextView nameView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      // Throws ClassCastException when rootView is not a ConstraintLayout.
      return new ItemGridContentCategoryBinding((ConstraintLayout) rootView, coverView, nameView);
    }
    // For a missing name view, this yields a name ending in :id/nameView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
