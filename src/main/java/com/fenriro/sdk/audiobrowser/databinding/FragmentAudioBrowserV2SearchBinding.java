/*
 * Binds the fragment_audio_browser_v2_search layout to a holder that exposes its ConstraintLayout
 * root and six views. These are a text view, a Group, an image view, a framework ProgressBar, a
 * RecyclerView and a MusicLibrarySearchView. The inflate overloads inflate the layout and pass its
 * root to bind. bind looks each id up in order and constructs the holder only when all six are
 * present. It throws a NullPointerException naming the first missing id, so every public field is
 * non-null.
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

public final class FragmentAudioBrowserV2SearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView noMatchesText;

  /**
   * A ConstraintLayout Group; its visibility is applied to the views it references in the layout.
   */
  @NonNull
  public final Group noMatchesView;

  @NonNull
  public final AppCompatImageView searchNoMatches;

  /**
   * A framework ProgressBar, unlike the CircularProgressIndicator that the categories and main
   * bindings use.
   */
  @NonNull
  public final ProgressBar searchProgress;

  @NonNull
  public final RecyclerView searchRecycler;

  /**
   * The lookup result is cast to MusicLibrarySearchView, so the layout must declare that class, or
   * a subclass, under searchView.
   */
  @NonNull
  public final MusicLibrarySearchView searchView;

  /**
   * Private; bind calls it only after all six lookups return non-null.
   */
  private FragmentAudioBrowserV2SearchBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentAudioBrowserV2SearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioBrowserV2SearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; the inflater never attaches here.
    View root = inflater.inflate(R.layout.fragment_audio_browser_v2_search, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout holding all six ids. Lookups stop at the first null, and
   * the cast at the end throws ClassCastException on any other root class.
   */
  @NonNull
  public static FragmentAudioBrowserV2SearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Assigning id before each lookup is what lets the failure path name the missing view. If
      // noMatchesText and searchView are both absent, only noMatchesText is reported.
      id = R.id.noMatchesText;
      AppCompatTextView noMatchesText = ViewBindings.findChildViewById(rootView, id);
      if (noMatchesText == null) {
        break missingId;
      }

      id = R.id.noMatchesView;
      Group noMatchesView = ViewBindings.findChildViewById(rootView, id);
      if (noMatchesView == null) {
        break missingId;
      }

      id = R.id.searchNoMatches;
      AppCompatImageView searchNoMatches = ViewBindings.findChildViewById(rootView, id);
      if (searchNoMatches == null) {
        break missingId;
      }

      id = R.id.searchProgress;
      ProgressBar searchProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.searchRecycler;
      RecyclerView searchRecycler = ViewBindings.findChildViewById(rootView, id);
      if (searchRecycler == null) {
        break missingId;
      }

      id = R.id.searchView;
      MusicLibrarySearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded.
      return new FragmentAudioBrowserV2SearchBinding((ConstraintLayout) rootView, noMatchesText,
          noMatchesView, searchNoMatches, searchProgress, searchRecycler, searchView);
    }
    // Converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
