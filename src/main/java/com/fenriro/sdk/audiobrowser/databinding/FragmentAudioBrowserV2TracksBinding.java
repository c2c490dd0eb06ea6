/*
 * Binds the views of the fragment_audio_browser_v2_tracks layout to typed fields: a recycler, a
 * progress Group, a circular indicator and a plain backdrop view. Both inflate overloads build the
 * view tree and pass its root to bind. bind looks up each child by ID and builds the instance only
 * when all four are found; otherwise it throws with the name of the first one that is absent.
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

public final class FragmentAudioBrowserV2TracksBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the root to ConstraintLayout before it is
   * stored here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView featuredRecycler;

  /**
   * This is a ConstraintLayout Group, so changing its visibility applies to every view it
   * references in the layout.
   */
  @NonNull
  public final Group progress;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final View progressBarBackground;

  private FragmentAudioBrowserV2TracksBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentAudioBrowserV2TracksBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioBrowserV2TracksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, and parent is used only for layout parameters; the root is added
    // by hand below, so passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_audio_browser_v2_tracks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioBrowserV2TracksBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last ID looked up, so a break leaves it naming the view that was not
    // found. For example, if progressBar is absent, id equals R.id.progressBar when the block is
    // left.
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
      View progressBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBackground == null) {
        break missingId;
      }

      // This is reached only after all four lookups succeed. The root cast throws
      // ClassCastException if the layout's root is not a ConstraintLayout.
      return new FragmentAudioBrowserV2TracksBinding((ConstraintLayout) rootView, featuredRecycler,
          progress, progressBar, progressBarBackground);
    }
    // The numeric ID becomes its full resource name, so the message ends with text of the form
    // package:id/progressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
