/*
 * Holds typed references to the views of the video trimmer fragment layout, so callers reach the
 * widgets as fields instead of looking them up by id. Either inflate overload builds the view tree
 * and hands its root to bind. bind finds each required child by id in a fixed order and passes
 * them all to the private constructor. The object only stores references and does nothing to the
 * views after binding. If any required child is missing, bind throws before an instance exists, so
 * no field of a binding is ever null.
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
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.core.ui.widget.WaitDialogView;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.TrimmerView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentVideoTrimmerBinding implements ViewBinding {
  /**
   * Root of the inflated layout; trimmerParentView holds this same object, because bind casts
   * rootView for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView singleTrimmerCurrentTimeView;

  @NonNull
  public final TextView singleTrimmerTotalTimeView;

  @NonNull
  public final TrimmerView singleTrimmerView;

  @NonNull
  public final AppCompatImageView trimAspectBtn;

  @NonNull
  public final AppCompatImageButton trimPlayButton;

  @NonNull
  public final SurfaceView trimSurfaceView;

  @NonNull
  public final TextView trimmerActionCancelButton;

  @NonNull
  public final TextView trimmerActionDoneButton;

  @NonNull
  public final Barrier trimmerActionsBarrier;

  @NonNull
  public final RecyclerView trimmerAspectsRecyclerView;

  @NonNull
  public final Barrier trimmerContentBackgroundBarrier;

  @NonNull
  public final Barrier trimmerContentBarrier;

  /**
   * Same instance as rootView, not a child: bind assigns it by casting the root instead of looking
   * up an id, so no missing-id check applies to it.
   */
  @NonNull
  public final ConstraintLayout trimmerParentView;

  @NonNull
  public final FrameLayout trimmerSurfaceParentView;

  @NonNull
  public final TextView trimmerThumbsHintText;

  @NonNull
  public final RecyclerView trimmerThumbsRecyclerView;

  @NonNull
  public final RecyclerView trimmerTimelineActionButtonsRecyclerView;

  @NonNull
  public final TimelineContainerView trimmerTimelineView;

  @NonNull
  public final RecyclerView trimmerTransitionsRecyclerView;

  @NonNull
  public final WaitDialogView trimmerWaitDialog;

  /**
   * Private so instances come only from bind, which has already checked every argument for null;
   * the constructor just stores them.
   */
  private FragmentVideoTrimmerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView singleTrimmerCurrentTimeView, @NonNull TextView singleTrimmerTotalTimeView,
      @NonNull TrimmerView singleTrimmerView, @NonNull AppCompatImageView trimAspectBtn,
      @NonNull AppCompatImageButton trimPlayButton, @NonNull SurfaceView trimSurfaceView,
      @NonNull TextView trimmerActionCancelButton, @NonNull TextView trimmerActionDoneButton,
      @NonNull Barrier trimmerActionsBarrier,
      @NonNull RecyclerView trimmerAspectsRecyclerView,
      @NonNull Barrier trimmerContentBackgroundBarrier, @NonNull Barrier trimmerContentBarrier,
      @NonNull ConstraintLayout trimmerParentView,
      @NonNull FrameLayout trimmerSurfaceParentView, @NonNull TextView trimmerThumbsHintText,
      @NonNull RecyclerView trimmerThumbsRecyclerView,
      @NonNull RecyclerView trimmerTimelineActionButtonsRecyclerView,
      @NonNull TimelineContainerView trimmerTimelineView,
      @NonNull RecyclerView trimmerTransitionsRecyclerView,
      @NonNull WaitDialogView trimmerWaitDialog) {
    this.rootView = rootView;
    this.singleTrimmerCurrentTimeView = singleTrimmerCurrentTimeView;
    this.singleTrimmerTotalTimeView = singleTrimmerTotalTimeView;
    this.singleTrimmerView = singleTrimmerView;
    this.trimAspectBtn = trimAspectBtn;
    this.trimPlayButton = trimPlayButton;
    this.trimSurfaceView = trimSurfaceView;
    this.trimmerActionCancelButton = trimmerActionCancelButton;
    this.trimmerActionDoneButton = trimmerActionDoneButton;
    this.trimmerActionsBarrier = trimmerActionsBarrier;
    this.trimmerAspectsRecyclerView = trimmerAspectsRecyclerView;
    this.trimmerContentBackgroundBarrier = trimmerContentBackgroundBarrier;
    this.trimmerContentBarrier = trimmerContentBarrier;
    this.trimmerParentView = trimmerParentView;
    this.trimmerSurfaceParentView = trimmerSurfaceParentView;
    this.trimmerThumbsHintText = trimmerThumbsHintText;
    this.trimmerThumbsRecyclerView = trimmerThumbsRecyclerView;
    this.trimmerTimelineActionButtonsRecyclerView = trimmerTimelineActionButtonsRecyclerView;
    this.trimmerTimelineView = trimmerTimelineView;
    this.trimmerTransitionsRecyclerView = trimmerTransitionsRecyclerView;
    this.trimmerWaitDialog = trimmerWaitDialog;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and stays
   * detached; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentVideoTrimmerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since it is dereferenced for addView.
   */
  @NonNull
  public static FragmentVideoTrimmerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for parent's type while
    // leaving attachment to the explicit addView below, so root is the inflated layout root and
    // not parent.
    View root = inflater.inflate(R.layout.fragment_video_trimmer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding only if every required child is found; rootView must be the layout's
   * ConstraintLayout root, otherwise the casts throw ClassCastException.
   */
  @NonNull
  public static FragmentVideoTrimmerBinding bind(@NonNull View rootView) {
    // Holds the id most recently tried, so when a lookup fails it still identifies the missing
    // view.
    int id;
    // Any break missingId skips the constructor call and falls through to the error path after the
    // block; reaching the return means every lookup succeeded.
    missingId: {
      id = R.id.singleTrimmerCurrentTimeView;
      // findChildViewById searches below rootView rather than rootView itself, and the cast
      // assumes the view with this id has the declared type.
      TextView singleTrimmerCurrentTimeView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (singleTrimmerCurrentTimeView == null) {
        break missingId;
      }

      id = R.id.singleTrimmerTotalTimeView;
      TextView singleTrimmerTotalTimeView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (singleTrimmerTotalTimeView == null) {
        break missingId;
      }

      id = R.id.singleTrimmerView;
      TrimmerView singleTrimmerView = (TrimmerView) ViewBindings.findChildViewById(rootView, id);
      if (singleTrimmerView == null) {
        break missingId;
      }

      id = R.id.trimAspectBtn;
      AppCompatImageView trimAspectBtn = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (trimAspectBtn == null) {
        break missingId;
      }

      id = R.id.trimPlayButton;
      AppCompatImageButton trimPlayButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (trimPlayButton == null) {
        break missingId;
      }

      id = R.id.trimSurfaceView;
      SurfaceView trimSurfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (trimSurfaceView == null) {
        break missingId;
      }

      id = R.id.trimmerActionCancelButton;
      TextView trimmerActionCancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trimmerActionCancelButton == null) {
        break missingId;
      }

      id = R.id.trimmerActionDoneButton;
      TextView trimmerActionDoneButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trimmerActionDoneButton == null) {
        break missingId;
      }

      id = R.id.trimmerActionsBarrier;
      Barrier trimmerActionsBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (trimmerActionsBarrier == null) {
        break missingId;
      }

      id = R.id.trimmerAspectsRecyclerView;
      RecyclerView trimmerAspectsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (trimmerAspectsRecyclerView == null) {
        break missingId;
      }

      id = R.id.trimmerContentBackgroundBarrier;
      Barrier trimmerContentBackgroundBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (trimmerContentBackgroundBarrier == null) {
        break missingId;
      }

      id = R.id.trimmerContentBarrier;
      Barrier trimmerContentBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (trimmerContentBarrier == null) {
        break missingId;
      }

      // No lookup here: the parent view is the root itself, so this step cannot fail and leaves id
      // unchanged from the previous lookup.
      ConstraintLayout trimmerParentView = (ConstraintLayout) rootView;

      id = R.id.trimmerSurfaceParentView;
      FrameLayout trimmerSurfaceParentView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (trimmerSurfaceParentView == null) {
        break missingId;
      }

      id = R.id.trimmerThumbsHintText;
      TextView trimmerThumbsHintText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trimmerThumbsHintText == null) {
        break missingId;
      }

      id = R.id.trimmerThumbsRecyclerView;
      RecyclerView trimmerThumbsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (trimmerThumbsRecyclerView == null) {
        break missingId;
      }

      id = R.id.trimmerTimelineActionButtonsRecyclerView;
      RecyclerView trimmerTimelineActionButtonsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (trimmerTimelineActionButtonsRecyclerView == null) {
        break missingId;
      }

      id = R.id.trimmerTimelineView;
      TimelineContainerView trimmerTimelineView = (TimelineContainerView) ViewBindings.findChildViewById(rootView, id);
      if (trimmerTimelineView == null) {
        break missingId;
      }

      id = R.id.trimmerTransitionsRecyclerView;
      RecyclerView trimmerTransitionsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (trimmerTransitionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.trimmerWaitDialog;
      WaitDialogView trimmerWaitDialog = (WaitDialogView) ViewBindings.findChildViewById(rootView, id);
      if (trimmerWaitDialog == null) {
        break missingId;
      }

      // rootView is cast again for the private root field, so getRoot() and trimmerParentView
      // return the same object.
      return new FragmentVideoTrimmerBinding((ConstraintLayout) rootView,
          singleTrimmerCurrentTimeView, singleTrimmerTotalTimeView, singleTrimmerView, trimAspectBtn,
          trimPlayButton, trimSurfaceView, trimmerActionCancelButton, trimmerActionDoneButton,
          trimmerActionsBarrier, trimmerAspectsRecyclerView, trimmerContentBackgroundBarrier,
          trimmerContentBarrier, trimmerParentView, trimmerSurfaceParentView, trimmerThumbsHintText,
          trimmerThumbsRecyclerView, trimmerTimelineActionButtonsRecyclerView, trimmerTimelineView,
          trimmerTransitionsRecyclerView, trimmerWaitDialog);
    }
    // Example: if the layout had no trimSurfaceView, the lookups for the five views before it
    // succeed, id is still R.id.trimSurfaceView at the break, and the message names that resource
    // in package:type/entry form; later ids are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception leaves bind and either inflate overload after inflation has already run and,
    // if attachToParent was true, after the root was added to parent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
