/*
 * Binds the subcategory item layout, a ConstraintLayout root with an image view and a name text
 * found by id. The inflate overloads produce the tree and hand it to bind. bind resolves both
 * children in order and throws on the first absent one, so any returned holder has both fields
 * set.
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

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class ItemSubcategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView categoryImageView;

  @NonNull
  public final TextView categoryName;

  private ItemSubcategoryBinding(@NonNull ConstraintLayout rootView,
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
  public static ItemSubcategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the item starts detached and without parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubcategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. A non-null parent only informs layout parameters,
    // and addView below attaches when attachToParent is true, which fails if parent is null.
    View root = inflater.inflate(R.layout.item_subcategory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubcategoryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.categoryImageView;
      // categoryImageView is resolved first, so it is the one named when both children are
      // missing.
      ImageView categoryImageView = ViewBindings.findChildViewById(rootView, id);
      if (categoryImageView == null) {
        break missingId;
      }

      id = R.id.categoryName;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      // The root cast happens after both lookups, so a root of the wrong type throws
      // ClassCastException only once the children have been found.
      return new ItemSubcategoryBinding((ConstraintLayout) rootView, categoryImageView,
          categoryName);
    }
    // id still holds the failed lookup. For example, a missing categoryName gives a message with
    // that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
