/*
 * Binds the fragment_featured_music_library layout to typed fields: a featured recycler, a
 * progress Group, a circular indicator and a backdrop view. The inflate overloads create the view
 * tree and pass its root to bind. bind finds each child by ID in order and throws on the first one
 * that is missing.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentFeaturedMusicLibraryBinding implements ViewBinding {
  /**
   * The root is stored privately and returned by getRoot. It is set from the ConstraintLayout cast
   * in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView featuredRecycler;

  /**
   * As a ConstraintLayout Group, this controls the visibility of the views it references in the
   * layout.
   */
  @NonNull
  public final Group progress;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final View progressBarBackground;

  private FragmentFeaturedMusicLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView featuredRecycler, @NonNull Group progress,
      @NonNull CircularProgressIndicator progressBar, @NonNull View progressBarBackground) {
    this.rootView = rootView;
    this.featuredRecycler = featuredRecycler;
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
  public static FragmentFeaturedMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the root detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeaturedMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching. The explicit addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_featured_music_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeaturedMusicLibraryBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup break to the error path with id naming that
    // lookup's ID; if featuredRecycler is absent, no further lookups run.
    missingId: {
      id = R.id.featuredRecycler;
      RecyclerView featuredRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (featuredRecycler == null) {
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
      // Being a plain View, this lookup needs no cast and accepts any view class.
      View progressBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBackground == null) {
        break missingId;
      }

      // This is reached only when all four views exist. The cast throws ClassCastException for a
      // root that is not a ConstraintLayout.
      return new FragmentFeaturedMusicLibraryBinding((ConstraintLayout) rootView, featuredRecycler,
          progress, progressBar, progressBarBackground);
    }
    // Builds the message from the resource name of id, for example
    // package:id/progressBarBackground.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
