/*
 * Binds the volume editor layout with a single volume row: one seek bar with its title and value
 * text, plus close and done images. It has the same shape as the advanced audio volume binding but
 * with one row instead of two, and uses the same volumeCloseButton and volumeDoneButton ids.
 * inflate creates R.layout.fragment_edit_volume and delegates to bind, which fills all five fields
 * or throws.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentEditVolumeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatSeekBar videoVolumeSeekBar;

  @NonNull
  public final TextView videoVolumeTitle;

  @NonNull
  public final TextView videoVolumeValue;

  @NonNull
  public final AppCompatImageView volumeCloseButton;

  @NonNull
  public final AppCompatImageView volumeDoneButton;

  /**
   * Private, so each instance comes from bind with every argument already checked as non-null.
   */
  private FragmentEditVolumeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatSeekBar videoVolumeSeekBar, @NonNull TextView videoVolumeTitle,
      @NonNull TextView videoVolumeValue, @NonNull AppCompatImageView volumeCloseButton,
      @NonNull AppCompatImageView volumeDoneButton) {
    this.rootView = rootView;
    this.videoVolumeSeekBar = videoVolumeSeekBar;
    this.videoVolumeTitle = videoVolumeTitle;
    this.videoVolumeValue = videoVolumeValue;
    this.volumeCloseButton = volumeCloseButton;
    this.volumeDoneButton = volumeDoneButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditVolumeBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a binding whose root has no parent yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attaching is done below, so the returned root is
    // the layout root even when attached.
    View root = inflater.inflate(R.layout.fragment_edit_volume, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditVolumeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and each null result breaks out with id still set. Example: if
    // the layout lacks volumeDoneButton, the first four checks pass, and the exception names
    // volumeDoneButton.
    missingId: {
      id = R.id.videoVolumeSeekBar;
      AppCompatSeekBar videoVolumeSeekBar = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (videoVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.videoVolumeTitle;
      TextView videoVolumeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (videoVolumeTitle == null) {
        break missingId;
      }

      id = R.id.videoVolumeValue;
      TextView videoVolumeValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (videoVolumeValue == null) {
        break missingId;
      }

      id = R.id.volumeCloseButton;
      AppCompatImageView volumeCloseButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (volumeCloseButton == null) {
        break missingId;
      }

      id = R.id.volumeDoneButton;
      AppCompatImageView volumeDoneButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (volumeDoneButton == null) {
        break missingId;
      }

      // Casting the root here throws ClassCastException if the layout's top view is not a
      // ConstraintLayout.
      return new FragmentEditVolumeBinding((ConstraintLayout) rootView, videoVolumeSeekBar,
          videoVolumeTitle, videoVolumeValue, volumeCloseButton, volumeDoneButton);
    }
    // The resource name of the first missing id becomes part of the NullPointerException message,
    // so the failing view can be found by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
