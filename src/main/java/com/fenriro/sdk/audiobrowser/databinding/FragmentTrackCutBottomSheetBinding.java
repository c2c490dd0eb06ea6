/*
 * Inflates fragment_track_cut_bottom_sheet, or binds an already inflated instance of it, and holds
 * its root ConstraintLayout with thirteen required children as final fields: text views, image
 * views, plain background Views and one TrackCutView. Every factory path ends in bind, which
 * resolves the thirteen ids one after another and calls the private constructor only after all are
 * found. The first absent id stops binding with a NullPointerException that carries its resource
 * name, so no field of a returned binding is null. getRoot hands back the root for the caller to
 * attach.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.core.ui.widget.TrackCutView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentTrackCutBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView choosePart;

  /**
   * Like divider, trackBackground and trackCutBackground, this field is typed View, so any view
   * class under its id is accepted.
   */
  @NonNull
  public final View controlsBackground;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView timeStart;

  @NonNull
  public final View trackBackground;

  @NonNull
  public final AppCompatImageView trackCover;

  @NonNull
  public final AppCompatImageView trackCutApply;

  @NonNull
  public final View trackCutBackground;

  @NonNull
  public final AppCompatImageView trackCutClose;

  @NonNull
  public final TrackCutView trackCutView;

  @NonNull
  public final AppCompatTextView trackDuration;

  @NonNull
  public final AppCompatTextView trackSubtitle;

  @NonNull
  public final AppCompatTextView trackTitle;

  /**
   * Arguments must come in the same order bind passes them. Five AppCompatTextView, four View and
   * three AppCompatImageView parameters share types, so a swap would compile and bind the wrong
   * widget to a field.
   */
  private FragmentTrackCutBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView choosePart, @NonNull View controlsBackground,
      @NonNull View divider, @NonNull AppCompatTextView timeStart, @NonNull View trackBackground,
      @NonNull AppCompatImageView trackCover, @NonNull AppCompatImageView trackCutApply,
      @NonNull View trackCutBackground, @NonNull AppCompatImageView trackCutClose,
      @NonNull TrackCutView trackCutView, @NonNull AppCompatTextView trackDuration,
      @NonNull AppCompatTextView trackSubtitle, @NonNull AppCompatTextView trackTitle) {
    this.rootView = rootView;
    this.choosePart = choosePart;
    this.controlsBackground = controlsBackground;
    this.divider = divider;
    this.timeStart = timeStart;
    this.trackBackground = trackBackground;
    this.trackCover = trackCover;
    this.trackCutApply = trackCutApply;
    this.trackCutBackground = trackCutBackground;
    this.trackCutClose = trackCutClose;
    this.trackCutView = trackCutView;
    this.trackDuration = trackDuration;
    this.trackSubtitle = trackSubtitle;
    this.trackTitle = trackTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrackCutBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root receives no container layout params and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackCutBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The parent only shapes layout params, and the explicit
    // addView below attaches when requested, which throws if parent is null.
    View root = inflater.inflate(R.layout.fragment_track_cut_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackCutBottomSheetBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so after any break out of the labeled block it names the
    // view that was missing. Lookups run top to bottom and stop at the first failure.
    int id;
    missingId: {
      id = R.id.choosePart;
      AppCompatTextView choosePart = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (choosePart == null) {
        break missingId;
      }

      id = R.id.controlsBackground;
      // The View-typed children are not cast, so only a missing view, not a wrong class, fails
      // these four lookups.
      View controlsBackground = ViewBindings.findChildViewById(rootView, id);
      if (controlsBackground == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.timeStart;
      AppCompatTextView timeStart = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (timeStart == null) {
        break missingId;
      }

      id = R.id.trackBackground;
      View trackBackground = ViewBindings.findChildViewById(rootView, id);
      if (trackBackground == null) {
        break missingId;
      }

      id = R.id.trackCover;
      AppCompatImageView trackCover = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (trackCover == null) {
        break missingId;
      }

      id = R.id.trackCutApply;
      AppCompatImageView trackCutApply = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (trackCutApply == null) {
        break missingId;
      }

      id = R.id.trackCutBackground;
      View trackCutBackground = ViewBindings.findChildViewById(rootView, id);
      if (trackCutBackground == null) {
        break missingId;
      }

      id = R.id.trackCutClose;
      AppCompatImageView trackCutClose = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (trackCutClose == null) {
        break missingId;
      }

      id = R.id.trackCutView;
      // This cast throws ClassCastException if a class other than TrackCutView carries this id.
      TrackCutView trackCutView = (TrackCutView) ViewBindings.findChildViewById(rootView, id);
      if (trackCutView == null) {
        break missingId;
      }

      id = R.id.trackDuration;
      AppCompatTextView trackDuration = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (trackDuration == null) {
        break missingId;
      }

      id = R.id.trackSubtitle;
      AppCompatTextView trackSubtitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (trackSubtitle == null) {
        break missingId;
      }

      id = R.id.trackTitle;
      AppCompatTextView trackTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (trackTitle == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed. The root cast throws ClassCastException
      // when rootView is not a ConstraintLayout.
      return new FragmentTrackCutBottomSheetBinding((ConstraintLayout) rootView, choosePart,
          controlsBackground, divider, timeStart, trackBackground, trackCover, trackCutApply,
          trackCutBackground, trackCutClose, trackCutView, trackDuration, trackSubtitle,
          trackTitle);
    }
    // Turns the failed id into a name of the form package:id/entry, such as one ending in
    // :id/trackCutView if that view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
