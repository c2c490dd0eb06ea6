/*
 * Binds the fragment_content_music_library layout's ConstraintLayout root, content recycler and
 * circular progress indicator to typed fields. Each inflate overload creates the view tree and
 * hands it to bind. bind either returns a binding holding all three views or throws, naming the
 * first required child it could not find.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentContentMusicLibraryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView contentRecycler;

  @NonNull
  public final CircularProgressIndicator progressBar;

  private FragmentContentMusicLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView contentRecycler, @NonNull CircularProgressIndicator progressBar) {
    this.rootView = rootView;
    this.contentRecycler = contentRecycler;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false means the root is created detached and without container
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach; when attachToParent is true, the root is added
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_content_music_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentMusicLibraryBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in order: contentRecycler first, then progressBar. A null result jumps past
    // the constructor with id still set to the ID that failed.
    missingId: {
      id = R.id.contentRecycler;
      // The cast throws ClassCastException if the view under this ID is of another class.
      RecyclerView contentRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (contentRecycler == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new FragmentContentMusicLibraryBinding((ConstraintLayout) rootView, contentRecycler,
          progressBar);
    }
    // This is reached only through a break. The message gives the resource name of id, for example
    // package:id/contentRecycler when the recycler is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
