/*
 * Gives callers the genre-cell layout as a typed holder: a ConstraintLayout root plus an image and
 * a title text found by id. The inflate overloads produce the view tree and always end in bind.
 * bind checks the children in a fixed order and either returns a complete holder or throws, naming
 * the first child it could not find.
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

public final class ItemMusicLibraryGenreCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView genreCover;

  @NonNull
  public final TextView genreTitle;

  private ItemMusicLibraryGenreCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView genreCover, @NonNull TextView genreTitle) {
    this.rootView = rootView;
    this.genreCover = genreCover;
    this.genreTitle = genreTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicLibraryGenreCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no container, so the root ends up detached and without parent
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicLibraryGenreCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets the parent shape the layout parameters while the caller still
    // decides about attaching. A null parent combined with attachToParent true would fail at
    // addView.
    View root = inflater.inflate(R.layout.item_music_library_genre_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicLibraryGenreCellBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.genreCover;
      // genreCover is looked up first, so if both children are absent the error names genreCover.
      AppCompatImageView genreCover = ViewBindings.findChildViewById(rootView, id);
      if (genreCover == null) {
        break missingId;
      }

      id = R.id.genreTitle;
      TextView genreTitle = ViewBindings.findChildViewById(rootView, id);
      if (genreTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only at this point, after both lookups have
      // succeeded.
      return new ItemMusicLibraryGenreCellBinding((ConstraintLayout) rootView, genreCover,
          genreTitle);
    }
    // The resource name comes from the root's Resources, so the message shows the id's name in
    // place of its raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
