/*
 * Holds direct references to the views of the advanced audio volume bottom sheet, so callers can
 * use them without repeated id lookups. Both inflate overloads build
 * R.layout.fragment_advanced_audio_volume_bottom_sheet and pass the new tree to bind. bind finds
 * each of the eight required children by id in a fixed order and hands them to the private
 * constructor. It succeeds only when every child exists and the root is a ConstraintLayout;
 * otherwise it throws before any binding object exists. The fields are final, so one binding keeps
 * pointing at the same views for its whole life.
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

public final class FragmentAdvancedAudioVolumeBottomSheetBinding implements ViewBinding {
  /**
   * Kept private and reachable only through getRoot, which returns the same ConstraintLayout that
   * bind received.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatSeekBar externalVideoVolumeSeekBar;

  @NonNull
  public final TextView externalVideoVolumeTitle;

  @NonNull
  public final TextView externalVideoVolumeValue;

  @NonNull
  public final AppCompatSeekBar recordedVideoVolumeSeekBar;

  @NonNull
  public final TextView recordedVideoVolumeTitle;

  @NonNull
  public final TextView recordedVideoVolumeValue;

  @NonNull
  public final AppCompatImageView volumeCloseButton;

  @NonNull
  public final AppCompatImageView volumeDoneButton;

  /**
   * Private, so instances come only from bind, after every view has been checked as non-null.
   */
  private FragmentAdvancedAudioVolumeBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatSeekBar externalVideoVolumeSeekBar,
      @NonNull TextView externalVideoVolumeTitle, @NonNull TextView externalVideoVolumeValue,
      @NonNull AppCompatSeekBar recordedVideoVolumeSeekBar,
      @NonNull TextView recordedVideoVolumeTitle, @NonNull TextView recordedVideoVolumeValue,
      @NonNull AppCompatImageView volumeCloseButton, @NonNull AppCompatImageView volumeDoneButton) {
    this.rootView = rootView;
    this.externalVideoVolumeSeekBar = externalVideoVolumeSeekBar;
    this.externalVideoVolumeTitle = externalVideoVolumeTitle;
    this.externalVideoVolumeValue = externalVideoVolumeValue;
    this.recordedVideoVolumeSeekBar = recordedVideoVolumeSeekBar;
    this.recordedVideoVolumeTitle = recordedVideoVolumeTitle;
    this.recordedVideoVolumeValue = recordedVideoVolumeValue;
    this.volumeCloseButton = volumeCloseButton;
    this.volumeDoneButton = volumeDoneButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdvancedAudioVolumeBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root has no parent and must be added to a
    // hierarchy by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdvancedAudioVolumeBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so LayoutInflater can build layout params from
    // it without attaching. Attaching happens just below when asked. With attachToParent true, a
    // null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_advanced_audio_volume_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdvancedAudioVolumeBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before the lookup, so a break jumps past the return with id
    // naming the first missing view, checked in declaration order. Example: if both seek bars and
    // titles exist but recordedVideoVolumeValue does not, the break leaves id as
    // R.id.recordedVideoVolumeValue and the later lookups never run.
    missingId: {
      id = R.id.externalVideoVolumeSeekBar;
      AppCompatSeekBar externalVideoVolumeSeekBar = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (externalVideoVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.externalVideoVolumeTitle;
      TextView externalVideoVolumeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (externalVideoVolumeTitle == null) {
        break missingId;
      }

      id = R.id.externalVideoVolumeValue;
      TextView externalVideoVolumeValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (externalVideoVolumeValue == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeSeekBar;
      AppCompatSeekBar recordedVideoVolumeSeekBar = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (recordedVideoVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeTitle;
      TextView recordedVideoVolumeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (recordedVideoVolumeTitle == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeValue;
      TextView recordedVideoVolumeValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (recordedVideoVolumeValue == null) {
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

      // The root cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      // The child casts above do the same when a view with a matching id has the wrong type.
      return new FragmentAdvancedAudioVolumeBottomSheetBinding((ConstraintLayout) rootView,
          externalVideoVolumeSeekBar, externalVideoVolumeTitle, externalVideoVolumeValue,
          recordedVideoVolumeSeekBar, recordedVideoVolumeTitle, recordedVideoVolumeValue,
          volumeCloseButton, volumeDoneButton);
    }
    // getResourceName returns the full package:type/entry name of the failing id, so the message
    // names the view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
