/*
 * Binds the fragment_audio_browser_v2_categories layout to a holder that exposes its
 * ConstraintLayout root, a RecyclerView, a CircularProgressIndicator, a plain View and a
 * ConstraintLayout Group. The inflate overloads inflate the layout and hand it to bind. bind looks
 * up the four ids in order and builds the holder only when every one is present; otherwise it
 * throws a NullPointerException naming the first missing id.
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

public final class FragmentAudioBrowserV2CategoriesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView categoriesRecycler;

  /**
   * A ConstraintLayout Group; setting its visibility changes the views it references in the
   * layout, not only itself.
   */
  @NonNull
  public final Group progress;

  @NonNull
  public final CircularProgressIndicator progressBar;

  /**
   * Typed as a plain View, so any view class with this id binds.
   */
  @NonNull
  public final View progressBarBackground;

  /**
   * Private; bind calls it only after all four lookups succeed.
   */
  private FragmentAudioBrowserV2CategoriesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView categoriesRecycler, @NonNull Group progress,
      @NonNull CircularProgressIndicator progressBar, @NonNull View progressBarBackground) {
    this.rootView = rootView;
    this.categoriesRecycler = categoriesRecycler;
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
  public static FragmentAudioBrowserV2CategoriesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the caller attaches
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioBrowserV2CategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the inflater is told not to attach.
    View root = inflater.inflate(R.layout.fragment_audio_browser_v2_categories, parent, false);
    // parent must be non-null here, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing id, or ClassCastException if rootView is
   * not a ConstraintLayout.
   */
  @NonNull
  public static FragmentAudioBrowserV2CategoriesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is updated before each lookup so that a break reports exactly this id. With
      // categoriesRecycler and progressBar both absent, only categoriesRecycler is named.
      id = R.id.categoriesRecycler;
      RecyclerView categoriesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (categoriesRecycler == null) {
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

      return new FragmentAudioBrowserV2CategoriesBinding((ConstraintLayout) rootView,
          categoriesRecycler, progress, progressBar, progressBarBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
