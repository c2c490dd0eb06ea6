/*
 * Gives typed access to the autocut music item. It is a ConstraintLayout root holding a
 * sound-adjust button, artist and track text, a cover image, a play/stop image, a click area and a
 * circular progress indicator. bind checks the children by id in a fixed order and stops at the
 * first missing one, throwing a NullPointerException that names it. background needs no lookup
 * because it is the root itself.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemAutocutMusicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton adjustSoundBtn;

  @NonNull
  public final TextView artistName;

  /**
   * Same instance as the root and as getRoot(); bind fills it by casting rootView.
   */
  @NonNull
  public final ConstraintLayout background;

  /**
   * Typed only as View, so any widget with this id satisfies bind and no cast can fail for it.
   */
  @NonNull
  public final View clickArea;

  @NonNull
  public final AppCompatImageView playStopView;

  @NonNull
  public final AppCompatImageView trackCover;

  @NonNull
  public final TextView trackName;

  @NonNull
  public final CircularProgressIndicator trackProgress;

  private ItemAutocutMusicBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton adjustSoundBtn, @NonNull TextView artistName,
      @NonNull ConstraintLayout background, @NonNull View clickArea,
      @NonNull AppCompatImageView playStopView, @NonNull AppCompatImageView trackCover,
      @NonNull TextView trackName, @NonNull CircularProgressIndicator trackProgress) {
    this.rootView = rootView;
    this.adjustSoundBtn = adjustSoundBtn;
    this.artistName = artistName;
    this.background = background;
    this.clickArea = clickArea;
    this.playStopView = playStopView;
    this.trackCover = trackCover;
    this.trackName = trackName;
    this.trackProgress = trackProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutocutMusicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAutocutMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true; it supplies layout params here and
    // receives the root through addView below.
    View root = inflater.inflate(R.layout.item_autocut_music, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, because it is cast for both background and the private
   * root.
   */
  @NonNull
  public static ItemAutocutMusicBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.adjustSoundBtn;
      AppCompatImageButton adjustSoundBtn = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (adjustSoundBtn == null) {
        break missingId;
      }

      id = R.id.artistName;
      TextView artistName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (artistName == null) {
        break missingId;
      }

      // The root serves as background here; id still holds R.id.artistName, but nothing can break
      // out at this step.
      ConstraintLayout background = (ConstraintLayout) rootView;

      id = R.id.clickArea;
      // No cast is applied, matching the plain View field type.
      View clickArea = ViewBindings.findChildViewById(rootView, id);
      if (clickArea == null) {
        break missingId;
      }

      id = R.id.playStopView;
      AppCompatImageView playStopView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (playStopView == null) {
        break missingId;
      }

      id = R.id.trackCover;
      AppCompatImageView trackCover = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (trackCover == null) {
        break missingId;
      }

      id = R.id.trackName;
      TextView trackName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trackName == null) {
        break missingId;
      }

      id = R.id.trackProgress;
      CircularProgressIndicator trackProgress = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (trackProgress == null) {
        break missingId;
      }

      // rootView and background are the same object passed twice, once as the private root and
      // once as the public field.
      return new ItemAutocutMusicBinding((ConstraintLayout) rootView, adjustSoundBtn, artistName,
          background, clickArea, playStopView, trackCover, trackName, trackProgress);
    }
    // Example: if only trackProgress is missing, the six earlier lookups succeed, id is
    // R.id.trackProgress at the break, and the message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
