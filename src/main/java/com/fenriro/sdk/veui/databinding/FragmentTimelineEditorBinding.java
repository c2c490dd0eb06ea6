/*
 * Inflates or adopts the fragment_timeline_editor layout and keeps typed, final references to its
 * root and to required child views found by resource ID. Both inflate overloads end in bind. bind
 * looks up each child in a fixed order, casts it to the declared widget type and passes the
 * results to the private constructor, so an instance exists only when every lookup succeeded. A
 * view missing from the hierarchy aborts binding with a NullPointerException that names the first
 * absent ID. A view of the wrong class fails its cast with a ClassCastException.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.PlaybackControllerView;
import com.fenriro.sdk.veui.ui.widget.BoardView;
import com.fenriro.sdk.veui.ui.widget.music.VoiceRecordingButton;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot; every reference is
 * fixed at construction and never reassigned.
 */
public final class FragmentTimelineEditorBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Barrier bottomControlsBarrier;

  /**
   * Not found by ID: bind stores the root view itself here, so this field and getRoot return the
   * same object.
   */
  @NonNull
  public final CoordinatorLayout effectEditorParentView;

  @NonNull
  public final PlaybackControllerView playbackView;

  @NonNull
  public final FrameLayout timelineEffectEditorActionButtonsContainer;

  @NonNull
  public final RecyclerView timelineEffectEditorActionButtonsRecyclerView;

  @NonNull
  public final BoardView timelineEffectEditorBoardView;

  @NonNull
  public final ConstraintLayout timelineEffectEditorParentView;

  @NonNull
  public final FrameLayout timelineEffectEditorSurfaceParentView;

  @NonNull
  public final SurfaceView timelineEffectEditorSurfaceView;

  @NonNull
  public final FrameLayout timelineEffectEditorVideoTimelineParentView;

  @NonNull
  public final TimelineContainerView timelineEffectEditorVideoTimelineView;

  @NonNull
  public final VoiceRecordingButton timelineEffectEditorVoiceRecordingBtn;

  @NonNull
  public final FrameLayout timelineEffectEditorVoiceRecordingContainer;

  @NonNull
  public final TextView voiceRecordingControllerUndoButton;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null; the constructor only stores them.
   */
  private FragmentTimelineEditorBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Barrier bottomControlsBarrier, @NonNull CoordinatorLayout effectEditorParentView,
      @NonNull PlaybackControllerView playbackView,
      @NonNull FrameLayout timelineEffectEditorActionButtonsContainer,
      @NonNull RecyclerView timelineEffectEditorActionButtonsRecyclerView,
      @NonNull BoardView timelineEffectEditorBoardView,
      @NonNull ConstraintLayout timelineEffectEditorParentView,
      @NonNull FrameLayout timelineEffectEditorSurfaceParentView,
      @NonNull SurfaceView timelineEffectEditorSurfaceView,
      @NonNull FrameLayout timelineEffectEditorVideoTimelineParentView,
      @NonNull TimelineContainerView timelineEffectEditorVideoTimelineView,
      @NonNull VoiceRecordingButton timelineEffectEditorVoiceRecordingBtn,
      @NonNull FrameLayout timelineEffectEditorVoiceRecordingContainer,
      @NonNull TextView voiceRecordingControllerUndoButton) {
    this.rootView = rootView;
    this.bottomControlsBarrier = bottomControlsBarrier;
    this.effectEditorParentView = effectEditorParentView;
    this.playbackView = playbackView;
    this.timelineEffectEditorActionButtonsContainer = timelineEffectEditorActionButtonsContainer;
    this.timelineEffectEditorActionButtonsRecyclerView = timelineEffectEditorActionButtonsRecyclerView;
    this.timelineEffectEditorBoardView = timelineEffectEditorBoardView;
    this.timelineEffectEditorParentView = timelineEffectEditorParentView;
    this.timelineEffectEditorSurfaceParentView = timelineEffectEditorSurfaceParentView;
    this.timelineEffectEditorSurfaceView = timelineEffectEditorSurfaceView;
    this.timelineEffectEditorVideoTimelineParentView = timelineEffectEditorVideoTimelineParentView;
    this.timelineEffectEditorVideoTimelineView = timelineEffectEditorVideoTimelineView;
    this.timelineEffectEditorVoiceRecordingBtn = timelineEffectEditorVoiceRecordingBtn;
    this.timelineEffectEditorVoiceRecordingContainer = timelineEffectEditorVoiceRecordingContainer;
    this.voiceRecordingControllerUndoButton = voiceRecordingControllerUndoButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and attachToParent false, so the hierarchy comes back detached and
   * the caller must add getRoot to a container itself.
   */
  @NonNull
  public static FragmentTimelineEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimelineEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the parent only supplies layout parameters.
    // Attaching, if asked, happens separately through addView, because an attaching inflate would
    // return the parent instead of this layout's root, and bind needs the root.
    View root = inflater.inflate(R.layout.fragment_timeline_editor, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimelineEditorBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, when the labeled block is left early, it still holds the ID
    // whose view was missing.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path below; a successful
    // run never reaches that path because the block ends in a return.
    missingId: {
      id = R.id.bottomControlsBarrier;
      // findChildViewById searches the root's descendants for the ID and returns null when none
      // matches; the cast then enforces the expected widget class.
      Barrier bottomControlsBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (bottomControlsBarrier == null) {
        break missingId;
      }

      // The root is cast here rather than looked up. A root that is not a CoordinatorLayout
      // therefore throws ClassCastException, but only after the barrier lookup has succeeded, so a
      // missing barrier is reported first.
      CoordinatorLayout effectEditorParentView = (CoordinatorLayout) rootView;

      id = R.id.playbackView;
      PlaybackControllerView playbackView = (PlaybackControllerView) ViewBindings.findChildViewById(rootView, id);
      if (playbackView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorActionButtonsContainer;
      FrameLayout timelineEffectEditorActionButtonsContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorActionButtonsContainer == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorActionButtonsRecyclerView;
      RecyclerView timelineEffectEditorActionButtonsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorActionButtonsRecyclerView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorBoardView;
      BoardView timelineEffectEditorBoardView = (BoardView) ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorBoardView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorParentView;
      ConstraintLayout timelineEffectEditorParentView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorParentView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorSurfaceParentView;
      FrameLayout timelineEffectEditorSurfaceParentView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorSurfaceParentView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorSurfaceView;
      SurfaceView timelineEffectEditorSurfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorSurfaceView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorVideoTimelineParentView;
      FrameLayout timelineEffectEditorVideoTimelineParentView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorVideoTimelineParentView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorVideoTimelineView;
      TimelineContainerView timelineEffectEditorVideoTimelineView = (TimelineContainerView) ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorVideoTimelineView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorVoiceRecordingBtn;
      VoiceRecordingButton timelineEffectEditorVoiceRecordingBtn = (VoiceRecordingButton) ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorVoiceRecordingBtn == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorVoiceRecordingContainer;
      FrameLayout timelineEffectEditorVoiceRecordingContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorVoiceRecordingContainer == null) {
        break missingId;
      }

      id = R.id.voiceRecordingControllerUndoButton;
      TextView voiceRecordingControllerUndoButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (voiceRecordingControllerUndoButton == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; the root is cast again for the first
      // constructor parameter, the same object already held in effectEditorParentView.
      return new FragmentTimelineEditorBinding((CoordinatorLayout) rootView, bottomControlsBarrier,
          effectEditorParentView, playbackView, timelineEffectEditorActionButtonsContainer,
          timelineEffectEditorActionButtonsRecyclerView, timelineEffectEditorBoardView,
          timelineEffectEditorParentView, timelineEffectEditorSurfaceParentView,
          timelineEffectEditorSurfaceView, timelineEffectEditorVideoTimelineParentView,
          timelineEffectEditorVideoTimelineView, timelineEffectEditorVoiceRecordingBtn,
          timelineEffectEditorVoiceRecordingContainer, voiceRecordingControllerUndoButton);
    }
    // getResourceName turns the numeric ID into its package:type/entry form for the message; for
    // example, a missing playback view yields a name ending in id/playbackView.
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups run in declaration order and stop at the first gap, so a layout missing several
    // views reports only the earliest one in this sequence.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
