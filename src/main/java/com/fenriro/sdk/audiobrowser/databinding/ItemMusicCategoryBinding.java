/*
 * Binds item_music_category, a LinearLayoutCompat root with an image view and a text view, to
 * final typed fields. Both inflate overloads delegate to bind, which finds categoryImage and
 * categoryName by id in that order and builds the binding only when both exist. A missing one ends
 * in a NullPointerException naming its id.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemMusicCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView categoryImage;

  @NonNull
  public final AppCompatTextView categoryName;

  private ItemMusicCategoryBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView categoryImage, @NonNull AppCompatTextView categoryName) {
    this.rootView = rootView;
    this.categoryImage = categoryImage;
    this.categoryName = categoryName;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. A non-null parent only provides layout params, and the
    // addView below runs when attachToParent is true.
    View root = inflater.inflate(R.layout.item_music_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicCategoryBinding bind(@NonNull View rootView) {
    // Set before each search, so the failure path reports the first child that was absent.
    int id;
    missingId: {
      id = R.id.categoryImage;
      AppCompatImageView categoryImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (categoryImage == null) {
        break missingId;
      }

      id = R.id.categoryName;
      AppCompatTextView categoryName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayoutCompat.
      return new ItemMusicCategoryBinding((LinearLayoutCompat) rootView, categoryImage,
          categoryName);
    }
    // Yields, for example, a name ending in :id/categoryImage when the image view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
