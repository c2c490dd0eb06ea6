/*
 * Binds the fragment_favorite_music_library layout to typed fields: a favorites recycler, an
 * empty-state Group with its header and message, and a progress Group with an indicator and a
 * backdrop view. Either inflate overload produces a root and hands it to bind. bind looks up seven
 * children in a fixed order and returns a binding only if every one is present; the first absent
 * one ends the search with a NullPointerException naming its ID. The binding just holds
 * references, so callers toggle the Groups or fill the recycler directly through these fields.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentFavoriteMusicLibraryBinding implements ViewBinding {
  /**
   * Private and reachable through getRoot. It always holds the same object bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView favoritesRecycler;

  /**
   * This is a ConstraintLayout Group, so setting its visibility shows or hides all the views it
   * references together.
   */
  @NonNull
  public final Group noFavoriteTracks;

  @NonNull
  public final TextView noFavoritesHeader;

  @NonNull
  public final TextView noFavoritesMessage;

  /**
   * This second Group works the same way, separately from noFavoriteTracks.
   */
  @NonNull
  public final Group progress;

  @NonNull
  public final CircularProgressIndicator progressBar;

  /**
   * Typed as plain View, so any view class under this ID is accepted without a cast.
   */
  @NonNull
  public final View progressBarBackground;

  private FragmentFavoriteMusicLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView favoritesRecycler, @NonNull Group noFavoriteTracks,
      @NonNull TextView noFavoritesHeader, @NonNull TextView noFavoritesMessage,
      @NonNull Group progress, @NonNull CircularProgressIndicator progressBar,
      @NonNull View progressBarBackground) {
    this.rootView = rootView;
    this.favoritesRecycler = favoritesRecycler;
    this.noFavoriteTracks = noFavoriteTracks;
    this.noFavoritesHeader = noFavoritesHeader;
    this.noFavoritesMessage = noFavoritesMessage;
    this.progress = progress;
    this.progressBar = progressBar;
    this.progressBarBackground = progressBarBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoriteMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload is the same as calling the three-argument inflate with a null parent and
    // false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoriteMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false. When attachToParent is true, the root is added to parent
    // below, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_favorite_music_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoriteMusicLibraryBinding bind(@NonNull View rootView) {
    int id;
    // The seven lookups run in the order listed. Each null result breaks out with id still set to
    // that ID, so earlier successful lookups are simply discarded.
    missingId: {
      id = R.id.favoritesRecycler;
      // Each cast in this block throws ClassCastException if the view under the ID has an
      // unexpected class.
      RecyclerView favoritesRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (favoritesRecycler == null) {
        break missingId;
      }

      id = R.id.noFavoriteTracks;
      Group noFavoriteTracks = (Group) ViewBindings.findChildViewById(rootView, id);
      if (noFavoriteTracks == null) {
        break missingId;
      }

      id = R.id.noFavoritesHeader;
      TextView noFavoritesHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noFavoritesHeader == null) {
        break missingId;
      }

      id = R.id.noFavoritesMessage;
      TextView noFavoritesMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noFavoritesMessage == null) {
        break missingId;
      }

      id = R.id.progress;
      Group progress = (Group) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarBackground;
      View progressBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBackground == null) {
        break missingId;
      }

      // The constructor runs only after all seven views were found. The root cast needs a
      // ConstraintLayout root.
      return new FragmentFavoriteMusicLibraryBinding((ConstraintLayout) rootView, favoritesRecycler,
          noFavoriteTracks, noFavoritesHeader, noFavoritesMessage, progress, progressBar,
          progressBarBackground);
    }
    // For example, if noFavoritesHeader is the first view not found, the message ends with
    // package:id/noFavoritesHeader.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
