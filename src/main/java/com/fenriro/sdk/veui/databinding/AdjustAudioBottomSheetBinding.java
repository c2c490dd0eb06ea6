/*
 * Connects the views of the adjust_audio_bottom_sheet layout to typed fields so callers need no
 * lookups of their own. Callers use one of the inflate methods, or call bind on a view that is
 * already inflated. Either way, bind is where each required child is resolved. If every child is
 * found, one immutable instance holds them all. If one is missing, bind throws, and no partly
 * filled binding is ever returned.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.core.ui.widget.CustomFrameLayout;
import com.fenriro.sdk.core.ui.widget.TrackCutView;
import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the file "adjust_audio_bottom_sheet.xml".
 */
public final class AdjustAudioBottomSheetBinding implements ViewBinding {
  /**
   * The top view of the layout, returned by getRoot; bind casts it to CustomFrameLayout, so a
   * layout whose root is another type fails with ClassCastException.
   */
  @NonNull
  private final CustomFrameLayout rootView;

  /**
   * The same object as rootView: bind fills both from the one root view instead of looking it up
   * by id.
   */
  @NonNull
  public final CustomFrameLayout background;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatTextView cutRangeText;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final LinearLayoutCompat timesContainer;

  @NonNull
  public final TrackCutView trackCutView;

  @NonNull
  public final AppCompatTextView trackLength;

  private AdjustAudioBottomSheetBinding(@NonNull CustomFrameLayout rootView,
      @NonNull CustomFrameLayout background, @NonNull TextView cancelButton,
      @NonNull ConstraintLayout container, @NonNull AppCompatTextView cutRangeText,
      @NonNull TextView saveButton, @NonNull LinearLayoutCompat timesContainer,
      @NonNull TrackCutView trackCutView, @NonNull AppCompatTextView trackLength) {
    this.rootView = rootView;
    this.background = background;
    this.cancelButton = cancelButton;
    this.container = container;
    this.cutRangeText = cutRangeText;
    this.saveButton = saveButton;
    this.timesContainer = timesContainer;
    this.trackCutView = trackCutView;
    this.trackLength = trackLength;
  }

  @Override
  @NonNull
  public CustomFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdjustAudioBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdjustAudioBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false because LayoutInflater returns the parent, not the new view, when
    // attaching, and bind needs the inflated root itself; passing parent still lets the inflater
    // build matching layout params.
    View root = inflater.inflate(R.layout.adjust_audio_bottom_sheet, parent, false);
    // Attaching by hand keeps the return value the layout root while giving the same end result as
    // attaching in the inflater.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdjustAudioBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Any lookup that returns null breaks out of this block, skipping the return; id still holds
    // that lookup's resource id for the error below.
    missingId: {
      // The root cannot be found by findChildViewById, which searches only the root's descendants,
      // so it is taken directly.
      CustomFrameLayout background = (CustomFrameLayout) rootView;

      id = R.id.cancelButton;
      // Each cast assumes the layout declares this id with a compatible view class; a different
      // class gives ClassCastException, not the missing-view error.
      TextView cancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.cut_range_text;
      AppCompatTextView cutRangeText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (cutRangeText == null) {
        break missingId;
      }

      id = R.id.saveButton;
      TextView saveButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.times_container;
      LinearLayoutCompat timesContainer = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (timesContainer == null) {
        break missingId;
      }

      id = R.id.trackCutView;
      TrackCutView trackCutView = (TrackCutView) ViewBindings.findChildViewById(rootView, id);
      if (trackCutView == null) {
        break missingId;
      }

      id = R.id.track_length;
      AppCompatTextView trackLength = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (trackLength == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded, so every @NonNull field is truly non-null.
      return new AdjustAudioBottomSheetBinding((CustomFrameLayout) rootView, background,
          cancelButton, container, cutRangeText, saveButton, timesContainer, trackCutView,
          trackLength);
    }
    // getResourceName gives the full name of the first missing id, in package:type/entry form; if
    // cancelButton and saveButton were both absent, only cancelButton would be reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
