/*
 * Binds the track row layout, holding its ConstraintLayout root and thirteen children found by id:
 * texts, images, three image buttons, two progress indicators, two frame layouts and a plain
 * tap-area view. The inflate overloads create the tree and pass it to bind. bind walks the ids in
 * a fixed order and throws on the first missing one, so a returned holder has every field set. The
 * root is exposed both through getRoot and through trackRootView.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class ItemMusicLibraryTrackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout background;

  @NonNull
  public final FrameLayout buttonsContainer;

  /**
   * One of the two circular indicators. bind pairs it with the downloadProgress id, and
   * trackProgress is resolved separately from the trackProgress id.
   */
  @NonNull
  public final CircularProgressIndicator downloadProgress;

  @NonNull
  public final AppCompatImageView playStopView;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * trackAccept, trackBookmark and trackCancel are all AppCompatImageButton, and each is resolved
   * from its own id.
   */
  @NonNull
  public final AppCompatImageButton trackAccept;

  @NonNull
  public final AppCompatImageButton trackBookmark;

  @NonNull
  public final AppCompatImageButton trackCancel;

  @NonNull
  public final AppCompatImageView trackCover;

  @NonNull
  public final TextView trackLength;

  @NonNull
  public final CircularProgressIndicator trackProgress;

  @NonNull
  public final ConstraintLayout trackRootView;

  @NonNull
  public final View trackTapArea;

  /**
   * Takes every resolved view in the same order bind finds them. It is private, so bind is the
   * only way to obtain an instance.
   */
  private ItemMusicLibraryTrackBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout background, @NonNull FrameLayout buttonsContainer,
      @NonNull CircularProgressIndicator downloadProgress, @NonNull AppCompatImageView playStopView,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull AppCompatImageButton trackAccept,
      @NonNull AppCompatImageButton trackBookmark, @NonNull AppCompatImageButton trackCancel,
      @NonNull AppCompatImageView trackCover, @NonNull TextView trackLength,
      @NonNull CircularProgressIndicator trackProgress,
      @NonNull ConstraintLayout trackRootView, @NonNull View trackTapArea) {
    this.rootView = rootView;
    this.background = background;
    this.buttonsContainer = buttonsContainer;
    this.downloadProgress = downloadProgress;
    this.playStopView = playStopView;
    this.subtitle = subtitle;
    this.title = title;
    this.trackAccept = trackAccept;
    this.trackBookmark = trackBookmark;
    this.trackCancel = trackCancel;
    this.trackCover = trackCover;
    this.trackLength = trackLength;
    this.trackProgress = trackProgress;
    this.trackRootView = trackRootView;
    this.trackTapArea = trackTapArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicLibraryTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the row is detached and has no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicLibraryTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. The parent only informs layout parameters, and attaching
    // is done by addView below, which requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_music_library_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicLibraryTrackBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      // Lookups run in this order: background, buttonsContainer, downloadProgress, playStopView,
      // subtitle, title, trackAccept, trackBookmark, trackCancel, trackCover, trackLength,
      // trackProgress, trackTapArea. For example, if title and trackCover are both absent, the
      // error names title, since it comes first.
      id = R.id.background;
      FrameLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.buttonsContainer;
      FrameLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.downloadProgress;
      // Each typed assignment casts the found view. A view under this id that is not a
      // CircularProgressIndicator throws ClassCastException here instead of breaking out.
      CircularProgressIndicator downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.playStopView;
      AppCompatImageView playStopView = ViewBindings.findChildViewById(rootView, id);
      if (playStopView == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.trackAccept;
      AppCompatImageButton trackAccept = ViewBindings.findChildViewById(rootView, id);
      if (trackAccept == null) {
        break missingId;
      }

      id = R.id.trackBookmark;
      AppCompatImageButton trackBookmark = ViewBindings.findChildViewById(rootView, id);
      if (trackBookmark == null) {
        break missingId;
      }

      id = R.id.trackCancel;
      AppCompatImageButton trackCancel = ViewBindings.findChildViewById(rootView, id);
      if (trackCancel == null) {
        break missingId;
      }

      id = R.id.trackCover;
      AppCompatImageView trackCover = ViewBindings.findChildViewById(rootView, id);
      if (trackCover == null) {
        break missingId;
      }

      id = R.id.trackLength;
      TextView trackLength = ViewBindings.findChildViewById(rootView, id);
      if (trackLength == null) {
        break missingId;
      }

      id = R.id.trackProgress;
      CircularProgressIndicator trackProgress = ViewBindings.findChildViewById(rootView, id);
      if (trackProgress == null) {
        break missingId;
      }

      // The root is cast here, between the trackProgress and trackTapArea checks. A root that is
      // not a ConstraintLayout therefore fails with ClassCastException before trackTapArea is
      // checked, even if trackTapArea is missing.
      ConstraintLayout trackRootView = (ConstraintLayout) rootView;

      id = R.id.trackTapArea;
      View trackTapArea = ViewBindings.findChildViewById(rootView, id);
      if (trackTapArea == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument; after the cast above succeeded, this one
      // cannot fail.
      return new ItemMusicLibraryTrackBinding((ConstraintLayout) rootView, background,
          buttonsContainer, downloadProgress, playStopView, subtitle, title, trackAccept,
          trackBookmark, trackCancel, trackCover, trackLength, trackProgress, trackRootView,
          trackTapArea);
    }
    // id is whatever the last reached lookup set. For example, a missing trackTapArea leaves id at
    // R.id.trackTapArea, and that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
