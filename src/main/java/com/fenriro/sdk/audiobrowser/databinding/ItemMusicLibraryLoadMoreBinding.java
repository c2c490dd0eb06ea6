/*
 * Holds the load-more row: a ConstraintLayout root with a text view and a circular progress
 * indicator found by id. The inflate overloads build the tree and hand it to bind. bind resolves
 * both children and either returns a complete holder or throws with the first id it could not
 * find.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class ItemMusicLibraryLoadMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView loadMore;

  @NonNull
  public final CircularProgressIndicator progressBar;

  private ItemMusicLibraryLoadMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView loadMore, @NonNull CircularProgressIndicator progressBar) {
    this.rootView = rootView;
    this.loadMore = loadMore;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicLibraryLoadMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // No container is given, so the row is built detached and gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicLibraryLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. The parent, if any, only supplies layout
    // parameters, and the explicit addView below does the attaching, which fails if parent is
    // null.
    View root = inflater.inflate(R.layout.item_music_library_load_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicLibraryLoadMoreBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.loadMore;
      // loadMore is resolved first, so when both children are absent the error names loadMore
      // rather than progressBar.
      TextView loadMore = ViewBindings.findChildViewById(rootView, id);
      if (loadMore == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // The indicator must be a CircularProgressIndicator; a view of another type under this id
      // fails at this assignment with ClassCastException.
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout comes after both lookups, so a wrong root type surfaces
      // only once the children are known to exist.
      return new ItemMusicLibraryLoadMoreBinding((ConstraintLayout) rootView, loadMore,
          progressBar);
    }
    // id is left at the value set before the failing lookup, so a missing progressBar yields a
    // message naming R.id.progressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
