/*
 * Binds the fragment_audio_browser_v2_main layout to a holder that exposes its ConstraintLayout
 * root and five views: a RecyclerView, a ConstraintLayout Group, a CircularProgressIndicator, a
 * plain View and an AppCompatTextView. Both inflate overloads inflate the layout and pass the root
 * to bind. bind checks the five ids in order and calls the private constructor only once all are
 * found, so the holder's fields are never null. On the first missing id, it throws instead.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentAudioBrowserV2MainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView mainRecycler;

  /**
   * A ConstraintLayout Group; its visibility is applied to the views it references in the layout.
   */
  @NonNull
  public final Group progress;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final View progressBarBackground;

  /**
   * Typed as AppCompatTextView, so only TextView APIs and the usual View listeners apply to this
   * field.
   */
  @NonNull
  public final AppCompatTextView searchButton;

  /**
   * Private; only bind creates instances, after all five null checks pass.
   */
  private FragmentAudioBrowserV2MainBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView mainRecycler, @NonNull Group progress,
      @NonNull CircularProgressIndicator progressBar, @NonNull View progressBarBackground,
      @NonNull AppCompatTextView searchButton) {
    this.rootView = rootView;
    this.mainRecycler = mainRecycler;
    this.progress = progress;
    this.progressBar = progressBar;
    this.progressBarBackground = progressBarBackground;
    this.searchButton = searchButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioBrowserV2MainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are dropped and the caller attaches
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioBrowserV2MainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attachment, when asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_audio_browser_v2_main, parent, false);
    // A non-null parent is required when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and the first missing id wins; rootView must be a ConstraintLayout
   * for the final cast.
   */
  @NonNull
  public static FragmentAudioBrowserV2MainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is reassigned before every lookup. If mainRecycler is found but searchButton is not, id
      // ends as R.id.searchButton and the message names searchButton.
      id = R.id.mainRecycler;
      RecyclerView mainRecycler = ViewBindings.findChildViewById(rootView, id);
      if (mainRecycler == null) {
        break missingId;
      }

      id = R.id.progress;
      Group progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarBackground;
      View progressBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBackground == null) {
        break missingId;
      }

      id = R.id.searchButton;
      AppCompatTextView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      // Reached only when all five views were found.
      return new FragmentAudioBrowserV2MainBinding((ConstraintLayout) rootView, mainRecycler,
          progress, progressBar, progressBarBackground, searchButton);
    }
    // Turns the failing id into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
