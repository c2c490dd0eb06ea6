/*
 * Wraps the collection-cell layout so that callers get its root and its two required children as
 * typed fields, without looking up ids themselves. Both inflate overloads build the view tree from
 * the layout resource and pass it to bind. bind finds each child, casts the root and builds the
 * holder, and it can also be called directly on a tree inflated elsewhere. A tree missing either
 * child makes bind throw, so a half-filled holder is never returned.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class ItemMusicLibraryCollectionCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView collectionCover;

  @NonNull
  public final TextView collectionName;

  private ItemMusicLibraryCollectionCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView collectionCover, @NonNull TextView collectionName) {
    this.rootView = rootView;
    this.collectionCover = collectionCover;
    this.collectionName = collectionName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicLibraryCollectionCellBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicLibraryCollectionCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so the parent only supplies layout parameters and
    // attaching happens in the step below. When attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.item_music_library_collection_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicLibraryCollectionCellBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.collectionCover;
      AppCompatImageView collectionCover = ViewBindings.findChildViewById(rootView, id);
      if (collectionCover == null) {
        break missingId;
      }

      id = R.id.collectionName;
      TextView collectionName = ViewBindings.findChildViewById(rootView, id);
      if (collectionName == null) {
        break missingId;
      }

      // The root is cast only after both children are found, so a root that is not a
      // ConstraintLayout fails with ClassCastException rather than the missing-view error.
      return new ItemMusicLibraryCollectionCellBinding((ConstraintLayout) rootView, collectionCover,
          collectionName);
    }
    // id still holds the last value assigned before the break. For example, if the cover is found
    // but the name is not, id is R.id.collectionName and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
