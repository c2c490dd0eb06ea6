/*
 * Gives typed, final access to the root ConstraintLayout of the fragment_video_preview_v2 layout
 * and to its required buttons, seek bar, text view, surface and board view. inflate creates the
 * hierarchy and hands it to bind, which resolves each child by ID before building the holder, so a
 * returned instance never has a null field.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.BoardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Fields are assigned once in the constructor; the binding only keeps references and registers no
 * listeners of its own.
 */
public final class FragmentVideoPreviewV2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final AppCompatImageButton downloadButton;

  @NonNull
  public final AppCompatButton editButton;

  @NonNull
  public final AppCompatButton nextButton;

  @NonNull
  public final AppCompatImageButton playButton;

  @NonNull
  public final AppCompatSeekBar playbackSeekbar;

  @NonNull
  public final AppCompatTextView playbackTextView;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final BoardView timelineEffectEditorBoardView;

  /**
   * Reachable only through bind, which passes in views it has already verified.
   */
  private FragmentVideoPreviewV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull AppCompatImageButton downloadButton,
      @NonNull AppCompatButton editButton, @NonNull AppCompatButton nextButton,
      @NonNull AppCompatImageButton playButton, @NonNull AppCompatSeekBar playbackSeekbar,
      @NonNull AppCompatTextView playbackTextView, @NonNull SurfaceView surfaceView,
      @NonNull BoardView timelineEffectEditorBoardView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.downloadButton = downloadButton;
    this.editButton = editButton;
    this.nextButton = nextButton;
    this.playButton = playButton;
    this.playbackSeekbar = playbackSeekbar;
    this.playbackTextView = playbackTextView;
    this.surfaceView = surfaceView;
    this.timelineEffectEditorBoardView = timelineEffectEditorBoardView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating without a parent; the result stays unattached until the caller adds
   * getRoot somewhere.
   */
  @NonNull
  public static FragmentVideoPreviewV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoPreviewV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters, because attaching through inflate would
    // make it return the parent instead of this layout's root, which bind needs.
    View root = inflater.inflate(R.layout.fragment_video_preview_v2, parent, false);
    // Requires a non-null parent when true, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoPreviewV2Binding bind(@NonNull View rootView) {
    int id;
    // All lookups share one labeled block. Any null result jumps past the return to the exception,
    // with id still set to the view just searched.
    missingId: {
      id = R.id.backButton;
      // The cast assumes the layout declares this ID on an AppCompatImageButton or a subclass; any
      // other class fails with ClassCastException instead of the missing-view error.
      AppCompatImageButton backButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.downloadButton;
      AppCompatImageButton downloadButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.editButton;
      AppCompatButton editButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.nextButton;
      AppCompatButton nextButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.playButton;
      AppCompatImageButton playButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.playbackSeekbar;
      AppCompatSeekBar playbackSeekbar = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (playbackSeekbar == null) {
        break missingId;
      }

      id = R.id.playbackTextView;
      AppCompatTextView playbackTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (playbackTextView == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorBoardView;
      BoardView timelineEffectEditorBoardView = (BoardView) ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorBoardView == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups, so a root that is not a ConstraintLayout is
      // detected last.
      return new FragmentVideoPreviewV2Binding((ConstraintLayout) rootView, backButton,
          downloadButton, editButton, nextButton, playButton, playbackSeekbar, playbackTextView,
          surfaceView, timelineEffectEditorBoardView);
    }
    // The resource name, for example one ending in id/surfaceView when the surface is absent, lets
    // the error identify the view by name rather than by its numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
