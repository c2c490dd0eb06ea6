/*
 * Inflates fragment_recent_music_library, or binds an existing instance of it, into an object
 * holding the root ConstraintLayout and seven required children, among them two Groups, a
 * CircularProgressIndicator and a RecyclerView. Creation always passes through bind, which looks
 * up all seven ids in a fixed order and builds the binding only after every lookup has succeeded.
 * A missing child aborts with a NullPointerException naming its id, so a constructed binding has
 * all fields non-null. The fields are final and set once, so each inflated view tree needs its own
 * binding.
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

public final class FragmentRecentMusicLibraryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView noRecentHeader;

  @NonNull
  public final TextView noRecentMessage;

  @NonNull
  public final Group noRecentTracks;

  @NonNull
  public final Group progress;

  @NonNull
  public final CircularProgressIndicator progressBar;

  /**
   * Typed as a plain View, so bind accepts any view class under this id.
   */
  @NonNull
  public final View progressBarBackground;

  @NonNull
  public final RecyclerView recentRecycler;

  private FragmentRecentMusicLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noRecentHeader, @NonNull TextView noRecentMessage,
      @NonNull Group noRecentTracks, @NonNull Group progress,
      @NonNull CircularProgressIndicator progressBar, @NonNull View progressBarBackground,
      @NonNull RecyclerView recentRecycler) {
    this.rootView = rootView;
    this.noRecentHeader = noRecentHeader;
    this.noRecentMessage = noRecentMessage;
    this.noRecentTracks = noRecentTracks;
    this.progress = progress;
    this.progressBar = progressBar;
    this.progressBarBackground = progressBarBackground;
    this.recentRecycler = recentRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecentMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecentMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never handed to the inflater. The parent is used only for layout params,
    // and the addView below runs only when attaching is requested.
    View root = inflater.inflate(R.layout.fragment_recent_music_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecentMusicLibraryBinding bind(@NonNull View rootView) {
    // Set before each findChildViewById call so the exception path after the labeled block can
    // report which id failed.
    int id;
    missingId: {
      id = R.id.noRecentHeader;
      TextView noRecentHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noRecentHeader == null) {
        break missingId;
      }

      id = R.id.noRecentMessage;
      TextView noRecentMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noRecentMessage == null) {
        break missingId;
      }

      id = R.id.noRecentTracks;
      Group noRecentTracks = (Group) ViewBindings.findChildViewById(rootView, id);
      if (noRecentTracks == null) {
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
      // Unlike the other lookups, this one has no cast, since any view type satisfies the View
      // field; only absence makes bind fail here.
      View progressBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBackground == null) {
        break missingId;
      }

      id = R.id.recentRecycler;
      RecyclerView recentRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recentRecycler == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view. Casting rootView throws
      // ClassCastException if it is not a ConstraintLayout.
      return new FragmentRecentMusicLibraryBinding((ConstraintLayout) rootView, noRecentHeader,
          noRecentMessage, noRecentTracks, progress, progressBar, progressBarBackground,
          recentRecycler);
    }
    // Converts the numeric id back to its resource name, for example one ending in
    // :id/recentRecycler, for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
