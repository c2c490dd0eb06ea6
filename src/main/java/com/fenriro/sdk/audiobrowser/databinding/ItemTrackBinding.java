/*
 * Keeps typed, final references to the views of the item_track layout so callers reach them
 * without repeated id lookups. Both inflate overloads end in bind, and bind can also be called
 * directly on a root inflated elsewhere. bind looks up each required child by id in a fixed order
 * and either builds the holder or throws, naming the first id it could not find. The root must be
 * a ConstraintLayout: getRoot returns it, and it is also stored as trackItemParentView.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so instances come only from bind, and each field holds one non-null
 * view for the holder's whole life.
 */
public final class ItemTrackBinding implements ViewBinding {
  /**
   * Refers to the same object as trackItemParentView, because bind passes the cast root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout trackDes;

  @NonNull
  public final CircularProgressIndicator trackDownloadingAnimationView;

  @NonNull
  public final ImageView trackDownloadingCancelButton;

  @NonNull
  public final TextView trackDuration;

  @NonNull
  public final Barrier trackEndBarrier;

  @NonNull
  public final ImageView trackErrorImage;

  @NonNull
  public final ConstraintLayout trackItemParentView;

  @NonNull
  public final TextView trackName;

  @NonNull
  public final ImageView trackPlaybackBtn;

  @NonNull
  public final AppCompatSeekBar trackSeekBar;

  @NonNull
  public final TextView trackUseBtn;

  private ItemTrackBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout trackDes,
      @NonNull CircularProgressIndicator trackDownloadingAnimationView,
      @NonNull ImageView trackDownloadingCancelButton, @NonNull TextView trackDuration,
      @NonNull Barrier trackEndBarrier, @NonNull ImageView trackErrorImage,
      @NonNull ConstraintLayout trackItemParentView, @NonNull TextView trackName,
      @NonNull ImageView trackPlaybackBtn, @NonNull AppCompatSeekBar trackSeekBar,
      @NonNull TextView trackUseBtn) {
    this.rootView = rootView;
    this.trackDes = trackDes;
    this.trackDownloadingAnimationView = trackDownloadingAnimationView;
    this.trackDownloadingCancelButton = trackDownloadingCancelButton;
    this.trackDuration = trackDuration;
    this.trackEndBarrier = trackEndBarrier;
    this.trackErrorImage = trackErrorImage;
    this.trackItemParentView = trackItemParentView;
    this.trackName = trackName;
    this.trackPlaybackBtn = trackPlaybackBtn;
    this.trackSeekBar = trackSeekBar;
    this.trackUseBtn = trackUseBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and the caller must add it
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the item's own root rather than
    // parent, and attaching afterwards with addView keeps bind working on that root. A true
    // attachToParent with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrackBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on the first miss, id names the missing view.
    int id;
    // Each failed check breaks out of this labeled block with id still holding the failing lookup,
    // so the code after the block runs only on a miss; the only normal exit is the return at its
    // end.
    missingId: {
      id = R.id.trackDes;
      LinearLayout trackDes = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (trackDes == null) {
        break missingId;
      }

      id = R.id.trackDownloadingAnimationView;
      CircularProgressIndicator trackDownloadingAnimationView =
          (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (trackDownloadingAnimationView == null) {
        break missingId;
      }

      id = R.id.trackDownloadingCancelButton;
      ImageView trackDownloadingCancelButton =
          (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (trackDownloadingCancelButton == null) {
        break missingId;
      }

      id = R.id.trackDuration;
      TextView trackDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trackDuration == null) {
        break missingId;
      }

      id = R.id.trackEndBarrier;
      Barrier trackEndBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (trackEndBarrier == null) {
        break missingId;
      }

      id = R.id.trackErrorImage;
      ImageView trackErrorImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (trackErrorImage == null) {
        break missingId;
      }

      // This view is the root itself, so it needs no lookup and no null check; a root that is not
      // a ConstraintLayout fails here with ClassCastException rather than the missing-view
      // message.
      ConstraintLayout trackItemParentView = (ConstraintLayout) rootView;

      id = R.id.trackName;
      TextView trackName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trackName == null) {
        break missingId;
      }

      id = R.id.trackPlaybackBtn;
      ImageView trackPlaybackBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (trackPlaybackBtn == null) {
        break missingId;
      }

      id = R.id.trackSeekBar;
      AppCompatSeekBar trackSeekBar = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (trackSeekBar == null) {
        break missingId;
      }

      id = R.id.trackUseBtn;
      TextView trackUseBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trackUseBtn == null) {
        break missingId;
      }

      // Reached only after all ten child lookups returned non-null views; a child found under a
      // matching id but of another class fails earlier at its cast.
      return new ItemTrackBinding((ConstraintLayout) rootView, trackDes,
          trackDownloadingAnimationView, trackDownloadingCancelButton, trackDuration,
          trackEndBarrier, trackErrorImage, trackItemParentView, trackName, trackPlaybackBtn,
          trackSeekBar, trackUseBtn);
    }
    // getResourceName turns the numeric id into its full resource name, so a layout lacking
    // trackName yields a message ending in that id's name instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
