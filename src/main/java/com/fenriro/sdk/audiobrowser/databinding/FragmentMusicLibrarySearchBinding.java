/*
 * Inflates the fragment_music_library_search layout, or binds an already inflated copy of it, and
 * exposes its root ConstraintLayout and six child views as final typed fields. Both inflate
 * overloads end in bind, which resolves every child by id before the private constructor runs, so
 * a returned binding never holds a null field. When a child is absent, bind throws a
 * NullPointerException naming the first missing id rather than returning a partial object. Callers
 * read the public fields directly and use getRoot as the view to place on screen.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.MusicLibrarySearchView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMusicLibrarySearchBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot, which returns it with its concrete ConstraintLayout
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView noMatchesText;

  @NonNull
  public final Group noMatchesView;

  @NonNull
  public final AppCompatImageView searchNoMatches;

  @NonNull
  public final ProgressBar searchProgress;

  @NonNull
  public final RecyclerView searchRecycler;

  @NonNull
  public final MusicLibrarySearchView searchView;

  private FragmentMusicLibrarySearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView noMatchesText, @NonNull Group noMatchesView,
      @NonNull AppCompatImageView searchNoMatches, @NonNull ProgressBar searchProgress,
      @NonNull RecyclerView searchRecycler, @NonNull MusicLibrarySearchView searchView) {
    this.rootView = rootView;
    this.noMatchesText = noMatchesText;
    this.noMatchesView = noMatchesView;
    this.searchNoMatches = searchNoMatches;
    this.searchProgress = searchProgress;
    this.searchRecycler = searchRecycler;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMusicLibrarySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent container, so the root gets no layout params from one and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMusicLibrarySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is always left to the addView
    // below, so a true attachToParent needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.fragment_music_library_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMusicLibrarySearchBinding bind(@NonNull View rootView) {
    // Each step writes its id here before searching, so when a break leaves the labeled block, id
    // still holds the view that was not found. Lookups stop at the first gap, and their order
    // decides which id is reported.
    int id;
    missingId: {
      id = R.id.noMatchesText;
      AppCompatTextView noMatchesText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (noMatchesText == null) {
        break missingId;
      }

      id = R.id.noMatchesView;
      Group noMatchesView = (Group) ViewBindings.findChildViewById(rootView, id);
      if (noMatchesView == null) {
        break missingId;
      }

      id = R.id.searchNoMatches;
      AppCompatImageView searchNoMatches = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (searchNoMatches == null) {
        break missingId;
      }

      id = R.id.searchProgress;
      ProgressBar searchProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.searchRecycler;
      RecyclerView searchRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (searchRecycler == null) {
        break missingId;
      }

      id = R.id.searchView;
      MusicLibrarySearchView searchView = (MusicLibrarySearchView) ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // Throws ClassCastException if the given view is not a ConstraintLayout.
      return new FragmentMusicLibrarySearchBinding((ConstraintLayout) rootView, noMatchesText,
          noMatchesView, searchNoMatches, searchProgress, searchRecycler, searchView);
    }
    // getResourceName gives a string shaped package:id/entry, so a missing progress bar yields one
    // ending in :id/searchProgress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
