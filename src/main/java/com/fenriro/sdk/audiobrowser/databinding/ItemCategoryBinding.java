/*
 * Binds the item_category layout, a ConstraintLayout root with an ImageView and a TextView, to
 * typed final fields. Both inflate overloads delegate to bind, which finds the two children by id
 * and throws a NullPointerException naming the first one missing instead of building a binding.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView categoryImageView;

  @NonNull
  public final TextView categoryName;

  private ItemCategoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView categoryImageView, @NonNull TextView categoryName) {
    this.rootView = rootView;
    this.categoryImageView = categoryImageView;
    this.categoryName = categoryName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. Attaching happens through addView below
    // and requires a non-null parent.
    View root = inflater.inflate(R.layout.item_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryBinding bind(@NonNull View rootView) {
    // Tracks which id is being looked up so the failure path can name it; categoryImageView is
    // checked before categoryName.
    int id;
    missingId: {
      id = R.id.categoryImageView;
      ImageView categoryImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (categoryImageView == null) {
        break missingId;
      }

      id = R.id.categoryName;
      TextView categoryName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      // A ClassCastException results if the root is not a ConstraintLayout.
      return new ItemCategoryBinding((ConstraintLayout) rootView, categoryImageView, categoryName);
    }
    // The resource name has the form package:id/entry, ending for example in :id/categoryName when
    // only the text view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
