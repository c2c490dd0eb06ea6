/*
 * Holds typed references to the views of the editor overlay layout so callers can reach them
 * without their own findViewById calls. Instances come only from the static bind method, which
 * looks up each expected child of a root view by id in a fixed order, and from inflate, which
 * first attaches the layout to a parent and then binds that parent. A lookup that returns null
 * stops the sequence at once and raises a NullPointerException naming the id, so any object that
 * exists has every field filled. One child is not stored as a raw view but wrapped in its own
 * nested binding, ViewEditorConfigViewerBinding, before construction.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.core.ui.widget.TitledImageView;
import com.fenriro.sdk.core.ui.widget.TrackCutView;
import com.fenriro.sdk.core.ui.widget.WaitDialogView;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.PlaybackControllerView;
import com.fenriro.sdk.veui.ui.widget.BoardView;
import com.fenriro.sdk.veui.ui.widget.EditorActionsView;
import com.fenriro.sdk.veui.ui.widget.TimeLineEditorView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Immutable after construction: every field is final, and the constructor is private, so bind is
 * the single way to obtain an instance. The binding only holds references; it does not detach or
 * otherwise manage the views, which stay in the hierarchy under the root.
 */
public final class ViewEditorOverlayBinding implements ViewBinding {
  /**
   * Returned by getRoot. When the binding is built through inflate, this is the parent passed in
   * rather than a view created by the inflation, because inflate binds against that parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView autoCutMusicList;

  @NonNull
  public final TextView autoCutTrackArtist;

  @NonNull
  public final AppCompatImageView autoCutTrackCover;

  @NonNull
  public final TrackCutView autoCutTrackCutView;

  @NonNull
  public final TextView autoCutTrackName;

  @NonNull
  public final ImageView cameraOverlayMusicDeleteBtn;

  @NonNull
  public final View divider;

  @NonNull
  public final View dividerAdjust;

  @NonNull
  public final EditorActionsView editorActionsView;

  @NonNull
  public final TextView editorApplyEffectHint;

  @NonNull
  public final ImageView editorAutoCutAdjustSoundApplyBtn;

  @NonNull
  public final View editorAutoCutAdjustSoundBackground;

  @NonNull
  public final ImageView editorAutoCutAdjustSoundCloseBtn;

  @NonNull
  public final ConstraintLayout editorAutoCutAdjustSoundParentView;

  @NonNull
  public final ImageView editorAutoCutMusicApplyBtn;

  @NonNull
  public final ImageView editorAutoCutMusicCloseBtn;

  @NonNull
  public final ConstraintLayout editorAutoCutMusicParentView;

  @NonNull
  public final ConstraintLayout editorAutoCutMusicVolumeParentView;

  @NonNull
  public final ImageView editorAutoCutVolumeApplyBtn;

  @NonNull
  public final ImageView editorAutoCutVolumeCloseBtn;

  @NonNull
  public final AppCompatImageView editorBackView;

  @NonNull
  public final BoardView editorBoardView;

  @NonNull
  public final AppCompatImageView editorBottomFadeGradient;

  @NonNull
  public final TextView editorColorEffectsLabel;

  @NonNull
  public final LinearLayout editorColorEffectsParentView;

  @NonNull
  public final RecyclerView editorColorEffectsRv;

  @NonNull
  public final TextView editorEffectUndoBtn;

  @NonNull
  public final PlaybackControllerView editorEffectsPlaybackView;

  @NonNull
  public final View editorMusicBackground;

  @NonNull
  public final View editorMusicVolumeBackground;

  @NonNull
  public final ImageView editorMusicVolumeBtn;

  @NonNull
  public final TitledImageView editorOverlayMusicTopBtn;

  @NonNull
  public final View editorOverlayMusicTopBtnBackground;

  @NonNull
  public final FrameLayout editorSurfaceParentView;

  @NonNull
  public final SurfaceView editorSurfaceView;

  @NonNull
  public final TimeLineEditorView editorTimeLineView;

  @NonNull
  public final AppCompatImageView editorTopFadeGradient;

  @NonNull
  public final TitledImageView editorTrimBtn;

  @NonNull
  public final ConstraintLayout editorVisualAndTimeEffectsParentView;

  @NonNull
  public final RecyclerView editorVisualAndTimeEffectsRv;

  @NonNull
  public final WaitDialogView editorWaitDialog;

  @NonNull
  public final AppCompatSeekBar externalVideoVolumeSeekBar;

  @NonNull
  public final TextView externalVideoVolumeTitle;

  @NonNull
  public final TextView externalVideoVolumeValue;

  @NonNull
  public final LinearLayoutCompat lutIntensityContainer;

  @NonNull
  public final AppCompatSeekBar lutIntensitySeekBar;

  @NonNull
  public final TextView lutIntensityValue;

  @NonNull
  public final ImageView recommendedSoundSearchBtn;

  @NonNull
  public final AppCompatSeekBar recordedVideoVolumeSeekBar;

  @NonNull
  public final TextView recordedVideoVolumeTitle;

  @NonNull
  public final TextView recordedVideoVolumeValue;

  @NonNull
  public final AppCompatTextView timeStart;

  @NonNull
  public final AppCompatTextView trackDuration;

  /**
   * Holds the nested binding built from the child with id viewEditorConfigViewer, not that child
   * view itself. The views inside that child are reached through this nested binding.
   */
  @NonNull
  public final ViewEditorConfigViewerBinding viewEditorConfigViewer;

  /**
   * Private and called only from bind, which passes its arguments positionally in exactly this
   * order. Many parameters share a type (ImageView, TextView, View, ConstraintLayout,
   * AppCompatSeekBar). Adding or reordering a view therefore means changing this signature, the
   * assignments and the call in bind together. A swap between two same-typed arguments still
   * compiles but leaves fields pointing at the wrong views.
   */
  private ViewEditorOverlayBinding(@NonNull View rootView, @NonNull RecyclerView autoCutMusicList,
      @NonNull TextView autoCutTrackArtist, @NonNull AppCompatImageView autoCutTrackCover,
      @NonNull TrackCutView autoCutTrackCutView, @NonNull TextView autoCutTrackName,
      @NonNull ImageView cameraOverlayMusicDeleteBtn, @NonNull View divider,
      @NonNull View dividerAdjust, @NonNull EditorActionsView editorActionsView,
      @NonNull TextView editorApplyEffectHint, @NonNull ImageView editorAutoCutAdjustSoundApplyBtn,
      @NonNull View editorAutoCutAdjustSoundBackground,
      @NonNull ImageView editorAutoCutAdjustSoundCloseBtn,
      @NonNull ConstraintLayout editorAutoCutAdjustSoundParentView,
      @NonNull ImageView editorAutoCutMusicApplyBtn, @NonNull ImageView editorAutoCutMusicCloseBtn,
      @NonNull ConstraintLayout editorAutoCutMusicParentView,
      @NonNull ConstraintLayout editorAutoCutMusicVolumeParentView,
      @NonNull ImageView editorAutoCutVolumeApplyBtn, @NonNull ImageView editorAutoCutVolumeCloseBtn,
      @NonNull AppCompatImageView editorBackView, @NonNull BoardView editorBoardView,
      @NonNull AppCompatImageView editorBottomFadeGradient,
      @NonNull TextView editorColorEffectsLabel, @NonNull LinearLayout editorColorEffectsParentView,
      @NonNull RecyclerView editorColorEffectsRv, @NonNull TextView editorEffectUndoBtn,
      @NonNull PlaybackControllerView editorEffectsPlaybackView,
      @NonNull View editorMusicBackground, @NonNull View editorMusicVolumeBackground,
      @NonNull ImageView editorMusicVolumeBtn, @NonNull TitledImageView editorOverlayMusicTopBtn,
      @NonNull View editorOverlayMusicTopBtnBackground,
      @NonNull FrameLayout editorSurfaceParentView, @NonNull SurfaceView editorSurfaceView,
      @NonNull TimeLineEditorView editorTimeLineView,
      @NonNull AppCompatImageView editorTopFadeGradient, @NonNull TitledImageView editorTrimBtn,
      @NonNull ConstraintLayout editorVisualAndTimeEffectsParentView,
      @NonNull RecyclerView editorVisualAndTimeEffectsRv, @NonNull WaitDialogView editorWaitDialog,
      @NonNull AppCompatSeekBar externalVideoVolumeSeekBar,
      @NonNull TextView externalVideoVolumeTitle, @NonNull TextView externalVideoVolumeValue,
      @NonNull LinearLayoutCompat lutIntensityContainer,
      @NonNull AppCompatSeekBar lutIntensitySeekBar, @NonNull TextView lutIntensityValue,
      @NonNull ImageView recommendedSoundSearchBtn,
      @NonNull AppCompatSeekBar recordedVideoVolumeSeekBar,
      @NonNull TextView recordedVideoVolumeTitle, @NonNull TextView recordedVideoVolumeValue,
      @NonNull AppCompatTextView timeStart, @NonNull AppCompatTextView trackDuration,
      @NonNull ViewEditorConfigViewerBinding viewEditorConfigViewer) {
    // These are plain assignments with no checks. The non-null guarantee rests entirely on bind
    // having verified each lookup before calling here.
    this.rootView = rootView;
    this.autoCutMusicList = autoCutMusicList;
    this.autoCutTrackArtist = autoCutTrackArtist;
    this.autoCutTrackCover = autoCutTrackCover;
    this.autoCutTrackCutView = autoCutTrackCutView;
    this.autoCutTrackName = autoCutTrackName;
    this.cameraOverlayMusicDeleteBtn = cameraOverlayMusicDeleteBtn;
    this.divider = divider;
    this.dividerAdjust = dividerAdjust;
    this.editorActionsView = editorActionsView;
    this.editorApplyEffectHint = editorApplyEffectHint;
    this.editorAutoCutAdjustSoundApplyBtn = editorAutoCutAdjustSoundApplyBtn;
    this.editorAutoCutAdjustSoundBackground = editorAutoCutAdjustSoundBackground;
    this.editorAutoCutAdjustSoundCloseBtn = editorAutoCutAdjustSoundCloseBtn;
    this.editorAutoCutAdjustSoundParentView = editorAutoCutAdjustSoundParentView;
    this.editorAutoCutMusicApplyBtn = editorAutoCutMusicApplyBtn;
    this.editorAutoCutMusicCloseBtn = editorAutoCutMusicCloseBtn;
    this.editorAutoCutMusicParentView = editorAutoCutMusicParentView;
    this.editorAutoCutMusicVolumeParentView = editorAutoCutMusicVolumeParentView;
    this.editorAutoCutVolumeApplyBtn = editorAutoCutVolumeApplyBtn;
    this.editorAutoCutVolumeCloseBtn = editorAutoCutVolumeCloseBtn;
    this.editorBackView = editorBackView;
    this.editorBoardView = editorBoardView;
    this.editorBottomFadeGradient = editorBottomFadeGradient;
    this.editorColorEffectsLabel = editorColorEffectsLabel;
    this.editorColorEffectsParentView = editorColorEffectsParentView;
    this.editorColorEffectsRv = editorColorEffectsRv;
    this.editorEffectUndoBtn = editorEffectUndoBtn;
    this.editorEffectsPlaybackView = editorEffectsPlaybackView;
    this.editorMusicBackground = editorMusicBackground;
    this.editorMusicVolumeBackground = editorMusicVolumeBackground;
    this.editorMusicVolumeBtn = editorMusicVolumeBtn;
    this.editorOverlayMusicTopBtn = editorOverlayMusicTopBtn;
    this.editorOverlayMusicTopBtnBackground = editorOverlayMusicTopBtnBackground;
    this.editorSurfaceParentView = editorSurfaceParentView;
    this.editorSurfaceView = editorSurfaceView;
    this.editorTimeLineView = editorTimeLineView;
    this.editorTopFadeGradient = editorTopFadeGradient;
    this.editorTrimBtn = editorTrimBtn;
    this.editorVisualAndTimeEffectsParentView = editorVisualAndTimeEffectsParentView;
    this.editorVisualAndTimeEffectsRv = editorVisualAndTimeEffectsRv;
    this.editorWaitDialog = editorWaitDialog;
    this.externalVideoVolumeSeekBar = externalVideoVolumeSeekBar;
    this.externalVideoVolumeTitle = externalVideoVolumeTitle;
    this.externalVideoVolumeValue = externalVideoVolumeValue;
    this.lutIntensityContainer = lutIntensityContainer;
    this.lutIntensitySeekBar = lutIntensitySeekBar;
    this.lutIntensityValue = lutIntensityValue;
    this.recommendedSoundSearchBtn = recommendedSoundSearchBtn;
    this.recordedVideoVolumeSeekBar = recordedVideoVolumeSeekBar;
    this.recordedVideoVolumeTitle = recordedVideoVolumeTitle;
    this.recordedVideoVolumeValue = recordedVideoVolumeValue;
    this.timeStart = timeStart;
    this.trackDuration = trackDuration;
    this.viewEditorConfigViewer = viewEditorConfigViewer;
  }

  /**
   * Implements ViewBinding. Returns the view that bind was called with, so for a binding created
   * by inflate it is the caller's own parent.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates the overlay layout directly into parent, then binds to parent itself. The layout's
   * views are located only after they have been attached to parent.
   */
  @NonNull
  public static ViewEditorOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime. This explicit test turns a null parent
    // into a NullPointerException with the message "parent" before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Because a non-null root is given, the two-argument LayoutInflater.inflate attaches the
    // inflated views to parent. Its return value is ignored because bind below works from parent
    // instead.
    inflater.inflate(R.layout.view_editor_overlay, parent);
    // bind searches all of parent's descendants. If parent already held a view carrying one of
    // these ids, that earlier view may be found instead of the newly inflated one.
    return bind(parent);
  }

  /**
   * Looks up each required view under rootView with ViewBindings.findChildViewById and casts it to
   * its declared type. The binding is built only when every lookup succeeds. rootView itself is
   * not one of the targets; it is kept as the root.
   */
  @NonNull
  public static ViewEditorOverlayBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // lookup that failed.
    int id;
    // Labeled block: every "break missingId" skips the return at the end and lands on the throw
    // below. The block therefore either returns a complete binding or falls through to the error.
    missingId: {
      // Lookups run in this fixed order and stop at the first null, so only one id is ever
      // reported. For example, if both autoCutTrackArtist and timeStart are absent, the sequence
      // breaks at autoCutTrackArtist and the message names that id; timeStart is never looked up.
      id = R.id.autoCutMusicList;
      // The cast is not checked against the layout. A view found with this id but of an
      // incompatible class raises ClassCastException here instead of the missing-view message.
      RecyclerView autoCutMusicList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (autoCutMusicList == null) {
        break missingId;
      }

      id = R.id.autoCutTrackArtist;
      TextView autoCutTrackArtist = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (autoCutTrackArtist == null) {
        break missingId;
      }

      id = R.id.autoCutTrackCover;
      AppCompatImageView autoCutTrackCover = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (autoCutTrackCover == null) {
        break missingId;
      }

      id = R.id.autoCutTrackCutView;
      TrackCutView autoCutTrackCutView = (TrackCutView) ViewBindings.findChildViewById(rootView, id);
      if (autoCutTrackCutView == null) {
        break missingId;
      }

      id = R.id.autoCutTrackName;
      TextView autoCutTrackName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (autoCutTrackName == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicDeleteBtn;
      ImageView cameraOverlayMusicDeleteBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMusicDeleteBtn == null) {
        break missingId;
      }

      id = R.id.divider;
      // Stored as a plain View with no cast, so a view of any class with this id is accepted.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dividerAdjust;
      View dividerAdjust = ViewBindings.findChildViewById(rootView, id);
      if (dividerAdjust == null) {
        break missingId;
      }

      id = R.id.editorActionsView;
      EditorActionsView editorActionsView = (EditorActionsView) ViewBindings.findChildViewById(rootView, id);
      if (editorActionsView == null) {
        break missingId;
      }

      id = R.id.editorApplyEffectHint;
      TextView editorApplyEffectHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editorApplyEffectHint == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustSoundApplyBtn;
      ImageView editorAutoCutAdjustSoundApplyBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutAdjustSoundApplyBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustSoundBackground;
      View editorAutoCutAdjustSoundBackground = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutAdjustSoundBackground == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustSoundCloseBtn;
      ImageView editorAutoCutAdjustSoundCloseBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutAdjustSoundCloseBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustSoundParentView;
      ConstraintLayout editorAutoCutAdjustSoundParentView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutAdjustSoundParentView == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicApplyBtn;
      ImageView editorAutoCutMusicApplyBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutMusicApplyBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicCloseBtn;
      ImageView editorAutoCutMusicCloseBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutMusicCloseBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicParentView;
      ConstraintLayout editorAutoCutMusicParentView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutMusicParentView == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicVolumeParentView;
      ConstraintLayout editorAutoCutMusicVolumeParentView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutMusicVolumeParentView == null) {
        break missingId;
      }

      id = R.id.editorAutoCutVolumeApplyBtn;
      ImageView editorAutoCutVolumeApplyBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutVolumeApplyBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutVolumeCloseBtn;
      ImageView editorAutoCutVolumeCloseBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutVolumeCloseBtn == null) {
        break missingId;
      }

      id = R.id.editorBackView;
      AppCompatImageView editorBackView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorBackView == null) {
        break missingId;
      }

      // Custom widget types are cast the same way. If the layout changes the class behind this id
      // without this declared type changing too, binding ends in ClassCastException.
      id = R.id.editorBoardView;
      BoardView editorBoardView = (BoardView) ViewBindings.findChildViewById(rootView, id);
      if (editorBoardView == null) {
        break missingId;
      }

      id = R.id.editorBottomFadeGradient;
      AppCompatImageView editorBottomFadeGradient = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorBottomFadeGradient == null) {
        break missingId;
      }

      id = R.id.editorColorEffectsLabel;
      TextView editorColorEffectsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editorColorEffectsLabel == null) {
        break missingId;
      }

      id = R.id.editorColorEffectsParentView;
      LinearLayout editorColorEffectsParentView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (editorColorEffectsParentView == null) {
        break missingId;
      }

      id = R.id.editorColorEffectsRv;
      RecyclerView editorColorEffectsRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (editorColorEffectsRv == null) {
        break missingId;
      }

      id = R.id.editorEffectUndoBtn;
      TextView editorEffectUndoBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editorEffectUndoBtn == null) {
        break missingId;
      }

      id = R.id.editorEffectsPlaybackView;
      PlaybackControllerView editorEffectsPlaybackView = (PlaybackControllerView) ViewBindings.findChildViewById(rootView, id);
      if (editorEffectsPlaybackView == null) {
        break missingId;
      }

      id = R.id.editorMusicBackground;
      View editorMusicBackground = ViewBindings.findChildViewById(rootView, id);
      if (editorMusicBackground == null) {
        break missingId;
      }

      id = R.id.editorMusicVolumeBackground;
      View editorMusicVolumeBackground = ViewBindings.findChildViewById(rootView, id);
      if (editorMusicVolumeBackground == null) {
        break missingId;
      }

      id = R.id.editorMusicVolumeBtn;
      ImageView editorMusicVolumeBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorMusicVolumeBtn == null) {
        break missingId;
      }

      id = R.id.editorOverlayMusicTopBtn;
      TitledImageView editorOverlayMusicTopBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorOverlayMusicTopBtn == null) {
        break missingId;
      }

      id = R.id.editorOverlayMusicTopBtnBackground;
      View editorOverlayMusicTopBtnBackground = ViewBindings.findChildViewById(rootView, id);
      if (editorOverlayMusicTopBtnBackground == null) {
        break missingId;
      }

      id = R.id.editorSurfaceParentView;
      FrameLayout editorSurfaceParentView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (editorSurfaceParentView == null) {
        break missingId;
      }

      id = R.id.editorSurfaceView;
      // The surface view is found like any other child. Binding neither waits for its surface nor
      // touches it.
      SurfaceView editorSurfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (editorSurfaceView == null) {
        break missingId;
      }

      id = R.id.editorTimeLineView;
      TimeLineEditorView editorTimeLineView = (TimeLineEditorView) ViewBindings.findChildViewById(rootView, id);
      if (editorTimeLineView == null) {
        break missingId;
      }

      id = R.id.editorTopFadeGradient;
      AppCompatImageView editorTopFadeGradient = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorTopFadeGradient == null) {
        break missingId;
      }

      id = R.id.editorTrimBtn;
      TitledImageView editorTrimBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorTrimBtn == null) {
        break missingId;
      }

      id = R.id.editorVisualAndTimeEffectsParentView;
      ConstraintLayout editorVisualAndTimeEffectsParentView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (editorVisualAndTimeEffectsParentView == null) {
        break missingId;
      }

      id = R.id.editorVisualAndTimeEffectsRv;
      RecyclerView editorVisualAndTimeEffectsRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (editorVisualAndTimeEffectsRv == null) {
        break missingId;
      }

      id = R.id.editorWaitDialog;
      WaitDialogView editorWaitDialog = (WaitDialogView) ViewBindings.findChildViewById(rootView, id);
      if (editorWaitDialog == null) {
        break missingId;
      }

      // The seek bars and their title and value text views are looked up as separate, independent
      // children. This binding only finds them and does not connect any of them to each other.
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

      id = R.id.lutIntensityContainer;
      LinearLayoutCompat lutIntensityContainer = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (lutIntensityContainer == null) {
        break missingId;
      }

      id = R.id.lutIntensitySeekBar;
      AppCompatSeekBar lutIntensitySeekBar = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (lutIntensitySeekBar == null) {
        break missingId;
      }

      id = R.id.lutIntensityValue;
      TextView lutIntensityValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lutIntensityValue == null) {
        break missingId;
      }

      id = R.id.recommendedSoundSearchBtn;
      ImageView recommendedSoundSearchBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (recommendedSoundSearchBtn == null) {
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

      id = R.id.timeStart;
      AppCompatTextView timeStart = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (timeStart == null) {
        break missingId;
      }

      id = R.id.trackDuration;
      AppCompatTextView trackDuration = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (trackDuration == null) {
        break missingId;
      }

      id = R.id.viewEditorConfigViewer;
      // Fetched as a plain View because the stored field is not this view but a binding built from
      // it on the next line.
      View viewEditorConfigViewer = ViewBindings.findChildViewById(rootView, id);
      // A missing child here is reported like any other id, before the nested bind is attempted.
      if (viewEditorConfigViewer == null) {
        break missingId;
      }
      // Delegates to the nested binding's own bind on the found child. Whatever that call does
      // about views missing inside the child happens before this object is constructed. Its
      // result, not the raw viewEditorConfigViewer view, is what gets passed on.
      ViewEditorConfigViewerBinding binding_viewEditorConfigViewer = ViewEditorConfigViewerBinding.bind(viewEditorConfigViewer);

      // Reached only when every lookup has succeeded. The arguments must follow the constructor's
      // parameter order exactly, ending with the nested binding.
      return new ViewEditorOverlayBinding(rootView, autoCutMusicList, autoCutTrackArtist,
          autoCutTrackCover, autoCutTrackCutView, autoCutTrackName, cameraOverlayMusicDeleteBtn,
          divider, dividerAdjust, editorActionsView, editorApplyEffectHint,
          editorAutoCutAdjustSoundApplyBtn, editorAutoCutAdjustSoundBackground,
          editorAutoCutAdjustSoundCloseBtn, editorAutoCutAdjustSoundParentView,
          editorAutoCutMusicApplyBtn, editorAutoCutMusicCloseBtn, editorAutoCutMusicParentView,
          editorAutoCutMusicVolumeParentView, editorAutoCutVolumeApplyBtn,
          editorAutoCutVolumeCloseBtn, editorBackView, editorBoardView, editorBottomFadeGradient,
          editorColorEffectsLabel, editorColorEffectsParentView, editorColorEffectsRv,
          editorEffectUndoBtn, editorEffectsPlaybackView, editorMusicBackground,
          editorMusicVolumeBackground, editorMusicVolumeBtn, editorOverlayMusicTopBtn,
          editorOverlayMusicTopBtnBackground, editorSurfaceParentView, editorSurfaceView,
          editorTimeLineView, editorTopFadeGradient, editorTrimBtn,
          editorVisualAndTimeEffectsParentView, editorVisualAndTimeEffectsRv, editorWaitDialog,
          externalVideoVolumeSeekBar, externalVideoVolumeTitle, externalVideoVolumeValue,
          lutIntensityContainer, lutIntensitySeekBar, lutIntensityValue, recommendedSoundSearchBtn,
          recordedVideoVolumeSeekBar, recordedVideoVolumeTitle, recordedVideoVolumeValue,
          timeStart, trackDuration, binding_viewEditorConfigViewer);
    }
    // Here id still holds the value assigned just before the failed lookup. getResourceName turns
    // it into the full resource name, a string of the form package:id/entry; for example, it ends
    // in id/editorTrimBtn when that lookup was the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, the same exception type as the explicit parent check in
    // inflate. Callers see one exception type for both a null parent and a missing child.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
