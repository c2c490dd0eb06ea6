/*
 * Wraps the playlist item layout: a ConstraintLayout root with a cover image and a name text found
 * by id. Both inflate overloads create the view tree and end in bind. bind finds the two children
 * in order and either returns a complete holder or throws, naming the first missing id.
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

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class ItemMusicPlaylistBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView coverView;

  @NonNull
  public final AppCompatTextView nameView;

  private ItemMusicPlaylistBinding(@NonNull ConstraintLayout rootView,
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
  public static ItemMusicPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    // No container is supplied, so the item is built detached and without parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. The parent only shapes layout parameters, and
    // addView below attaches when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_music_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicPlaylistBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.coverView;
      // coverView is checked first, so if both children are missing the error names coverView.
      AppCompatImageView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.nameView;
      // The name view must be an AppCompatTextView. A plain TextView under this id fails at this
      // assignment with ClassCastException, not with the missing-view error.
      AppCompatTextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after both children are found.
      return new ItemMusicPlaylistBinding((ConstraintLayout) rootView, coverView, nameView);
    }
    // id holds the lookup that failed. For example, a missing nameView gives a message naming
    // R.id.nameView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
