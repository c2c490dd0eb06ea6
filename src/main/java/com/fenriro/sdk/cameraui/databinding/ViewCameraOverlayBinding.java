/*
 * Gives typed, final references to every required child of the camera overlay layout, each found
 * once by ID so callers need no repeated lookups. inflate puts the layout into a non-null parent
 * and hands that parent to bind. bind searches the root for each ID in a fixed order and, on the
 * first ID it cannot find, throws a NullPointerException naming it. Only when all fifty-one
 * lookups succeed does bind call the private constructor, which stores each view in its field; the
 * config viewer child is wrapped in its own ViewCameraConfigViewerBinding rather than kept as a
 * raw View.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.CameraGesturesView;
import com.fenriro.sdk.cameraui.ui.widget.CustomIconsContainerLayout;
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView;
import com.fenriro.sdk.cameraui.ui.widget.TimeLineRecorderView;
import com.fenriro.sdk.core.ui.widget.TitledImageView;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implementing ViewBinding lets code that only knows the interface ask for the root through
 * getRoot. The constructor is private and bind is the only code that calls it, so every instance
 * has passed the full set of null checks; inflate reaches the constructor only by way of bind.
 */
public final class ViewCameraOverlayBinding implements ViewBinding {
  /**
   * This is the view that bind was given, not necessarily the top of the overlay layout itself.
   * When the binding comes from inflate, it is the caller's parent container that received the
   * inflated children.
   */
  private final View rootView;

  /**
   * Every public field below is assigned exactly once, from a lookup that bind has already checked
   * for null. None of them is null on a built binding, and since all are final, a binding never
   * points at different views after bind returns.
   */
  public final LinearLayout beautyIntensityParentView;

  public final AppCompatImageView cameraBottomFadeGradient;

  public final TextView cameraEffectsLabel;

  public final LinearLayout cameraEffectsListContainerView;

  public final LinearLayout cameraEffectsParentView;

  public final RecyclerView cameraEffectsRv;

  public final CameraGesturesView cameraGesturesView;

  public final TitledImageView cameraOverlayBackView;

  public final TitledImageView cameraOverlayBeautyBtn;

  public final TextView cameraOverlayCameraFpsView;

  public final TitledImageView cameraOverlayColorEffectsBtn;

  public final TextView cameraOverlayDebugBtn;

  public final AppCompatImageView cameraOverlayDeleteLastBtn;

  public final TextView cameraOverlayExposureInfo;

  public final TitledImageView cameraOverlayFlashlightBtn;

  public final TitledImageView cameraOverlayGalleryBtn;

  public final TextView cameraOverlayGalleryTv;

  public final TitledImageView cameraOverlayGreenScreenBtn;

  public final LinearLayout cameraOverlayLeftBottomIconsContainer;

  public final TitledImageView cameraOverlayMasksBtn;

  public final TitledImageView cameraOverlayMusicBottomBtn;

  public final ImageView cameraOverlayMusicDeleteBtn;

  public final TitledImageView cameraOverlayMusicTopBtn;

  /**
   * Declared as plain View, so whatever view class the layout uses under this ID is accepted here
   * without any cast failing.
   */
  public final View cameraOverlayMusicTopBtnBackground;

  public final TitledImageView cameraOverlayMuteMicBtn;

  public final TextView cameraOverlayNextBtn;

  public final TitledImageView cameraOverlayPipBtn;

  public final FrameLayout cameraOverlayRecordButtonContainer;

  public final TextView cameraOverlayRemainingTime;

  public final TextView cameraOverlayRenderFpsView;

  public final TitledImageView cameraOverlaySpeedBtn;

  public final LinearLayout cameraOverlaySpeedPickerParentView;

  /**
   * The custom widgets in this list, such as ItemPickerView, TimeLineRecorderView and
   * CameraGesturesView, are bound exactly like the platform views: the field type is the only
   * thing that ties the ID to that class.
   */
  public final ItemPickerView cameraOverlaySpeedPickerView;

  public final TitledImageView cameraOverlaySwitchBtn;

  public final TimeLineRecorderView cameraOverlayTimeLineRecorderView;

  public final TitledImageView cameraOverlayTimerBtn;

  public final FrameLayout cameraOverlayTimerContainer;

  public final CustomIconsContainerLayout cameraOverlayTopRightIconsContainer;

  public final AppCompatImageView cameraTopFadeGradient;

  /**
   * Guideline is a ConstraintLayout helper view; it is bound like the visible children, and a
   * missing guideline fails bind just the same.
   */
  public final Guideline guidelineLeft;

  public final Guideline guidelineRight;

  public final ConstraintLayout intensityContainer;

  public final TextView intensityName;

  public final AppCompatSeekBar intensitySeekBar;

  public final TextView intensityValue;

  public final LinearLayoutCompat lutIntensityContainer;

  public final AppCompatSeekBar lutIntensitySeekBar;

  public final TextView lutIntensityValue;

  public final TabLayout recordModeTabLayout;

  public final AppCompatTextView timeIntervalBtn;

  /**
   * Holds a binding object rather than a View. The raw view found under the viewCameraConfigViewer
   * ID is not kept in this class, only the binding that bind built from it.
   */
  public final ViewCameraConfigViewerBinding viewCameraConfigViewer;

  /**
   * Parameters follow the same order as the fields. Many share a type, TitledImageView and
   * TextView above all, so swapping two arguments would still compile but would wire a field to
   * the wrong view. Nothing is checked here; the non-null guarantee rests entirely on bind, the
   * sole caller.
   */
  private ViewCameraOverlayBinding(View rootView, LinearLayout beautyIntensityParentView, AppCompatImageView cameraBottomFadeGradient, TextView cameraEffectsLabel, LinearLayout cameraEffectsListContainerView, LinearLayout cameraEffectsParentView, RecyclerView cameraEffectsRv, CameraGesturesView cameraGesturesView, TitledImageView cameraOverlayBackView, TitledImageView cameraOverlayBeautyBtn, TextView cameraOverlayCameraFpsView, TitledImageView cameraOverlayColorEffectsBtn, TextView cameraOverlayDebugBtn, AppCompatImageView cameraOverlayDeleteLastBtn, TextView cameraOverlayExposureInfo, TitledImageView cameraOverlayFlashlightBtn, TitledImageView cameraOverlayGalleryBtn, TextView cameraOverlayGalleryTv, TitledImageView cameraOverlayGreenScreenBtn, LinearLayout cameraOverlayLeftBottomIconsContainer, TitledImageView cameraOverlayMasksBtn, TitledImageView cameraOverlayMusicBottomBtn, ImageView cameraOverlayMusicDeleteBtn, TitledImageView cameraOverlayMusicTopBtn, View cameraOverlayMusicTopBtnBackground, TitledImageView cameraOverlayMuteMicBtn, TextView cameraOverlayNextBtn, TitledImageView cameraOverlayPipBtn, FrameLayout cameraOverlayRecordButtonContainer, TextView cameraOverlayRemainingTime, TextView cameraOverlayRenderFpsView, TitledImageView cameraOverlaySpeedBtn, LinearLayout cameraOverlaySpeedPickerParentView, ItemPickerView cameraOverlaySpeedPickerView, TitledImageView cameraOverlaySwitchBtn, TimeLineRecorderView cameraOverlayTimeLineRecorderView, TitledImageView cameraOverlayTimerBtn, FrameLayout cameraOverlayTimerContainer, CustomIconsContainerLayout cameraOverlayTopRightIconsContainer, AppCompatImageView cameraTopFadeGradient, Guideline guidelineLeft, Guideline guidelineRight, ConstraintLayout intensityContainer, TextView intensityName, AppCompatSeekBar intensitySeekBar, TextView intensityValue, LinearLayoutCompat lutIntensityContainer, AppCompatSeekBar lutIntensitySeekBar, TextView lutIntensityValue, TabLayout recordModeTabLayout, AppCompatTextView timeIntervalBtn, ViewCameraConfigViewerBinding viewCameraConfigViewer) {
    this.rootView = rootView;
    this.beautyIntensityParentView = beautyIntensityParentView;
    this.cameraBottomFadeGradient = cameraBottomFadeGradient;
    this.cameraEffectsLabel = cameraEffectsLabel;
    this.cameraEffectsListContainerView = cameraEffectsListContainerView;
    this.cameraEffectsParentView = cameraEffectsParentView;
    this.cameraEffectsRv = cameraEffectsRv;
    this.cameraGesturesView = cameraGesturesView;
    this.cameraOverlayBackView = cameraOverlayBackView;
    this.cameraOverlayBeautyBtn = cameraOverlayBeautyBtn;
    this.cameraOverlayCameraFpsView = cameraOverlayCameraFpsView;
    this.cameraOverlayColorEffectsBtn = cameraOverlayColorEffectsBtn;
    this.cameraOverlayDebugBtn = cameraOverlayDebugBtn;
    this.cameraOverlayDeleteLastBtn = cameraOverlayDeleteLastBtn;
    this.cameraOverlayExposureInfo = cameraOverlayExposureInfo;
    this.cameraOverlayFlashlightBtn = cameraOverlayFlashlightBtn;
    this.cameraOverlayGalleryBtn = cameraOverlayGalleryBtn;
    this.cameraOverlayGalleryTv = cameraOverlayGalleryTv;
    this.cameraOverlayGreenScreenBtn = cameraOverlayGreenScreenBtn;
    this.cameraOverlayLeftBottomIconsContainer = cameraOverlayLeftBottomIconsContainer;
    this.cameraOverlayMasksBtn = cameraOverlayMasksBtn;
    this.cameraOverlayMusicBottomBtn = cameraOverlayMusicBottomBtn;
    this.cameraOverlayMusicDeleteBtn = cameraOverlayMusicDeleteBtn;
    this.cameraOverlayMusicTopBtn = cameraOverlayMusicTopBtn;
    this.cameraOverlayMusicTopBtnBackground = cameraOverlayMusicTopBtnBackground;
    this.cameraOverlayMuteMicBtn = cameraOverlayMuteMicBtn;
    this.cameraOverlayNextBtn = cameraOverlayNextBtn;
    this.cameraOverlayPipBtn = cameraOverlayPipBtn;
    this.cameraOverlayRecordButtonContainer = cameraOverlayRecordButtonContainer;
    this.cameraOverlayRemainingTime = cameraOverlayRemainingTime;
    this.cameraOverlayRenderFpsView = cameraOverlayRenderFpsView;
    this.cameraOverlaySpeedBtn = cameraOverlaySpeedBtn;
    this.cameraOverlaySpeedPickerParentView = cameraOverlaySpeedPickerParentView;
    this.cameraOverlaySpeedPickerView = cameraOverlaySpeedPickerView;
    this.cameraOverlaySwitchBtn = cameraOverlaySwitchBtn;
    this.cameraOverlayTimeLineRecorderView = cameraOverlayTimeLineRecorderView;
    this.cameraOverlayTimerBtn = cameraOverlayTimerBtn;
    this.cameraOverlayTimerContainer = cameraOverlayTimerContainer;
    this.cameraOverlayTopRightIconsContainer = cameraOverlayTopRightIconsContainer;
    this.cameraTopFadeGradient = cameraTopFadeGradient;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.intensityContainer = intensityContainer;
    this.intensityName = intensityName;
    this.intensitySeekBar = intensitySeekBar;
    this.intensityValue = intensityValue;
    this.lutIntensityContainer = lutIntensityContainer;
    this.lutIntensitySeekBar = lutIntensitySeekBar;
    this.lutIntensityValue = lutIntensityValue;
    this.recordModeTabLayout = recordModeTabLayout;
    this.timeIntervalBtn = timeIntervalBtn;
    this.viewCameraConfigViewer = viewCameraConfigViewer;
  }

  /**
   * Returns the view passed to bind unchanged, so after inflate it is the caller's parent rather
   * than a new child view.
   */
  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates the overlay layout straight into parent and binds from parent. Calling it twice on
   * the same parent adds a second copy of the layout. The bind that follows then searches a parent
   * holding both copies, so which copy each field ends up pointing at depends on the lookup order
   * of ViewBindings.
   */
  public static ViewCameraOverlayBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // A null parent is refused before any inflation happens. The result of inflate is ignored and
    // bind is run on parent itself, so without a parent there would be nothing to attach to and
    // nothing to search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument form with a non-null root attaches the inflated views to parent, which is
    // why the returned view can be dropped.
    inflater.inflate(R.layout.view_camera_overlay, parent);
    // Lookups start at parent, so they cover every child parent holds, not only the ones just
    // added.
    return bind(parent);
  }

  /**
   * Builds a binding from an already inflated view tree, failing on the first missing ID. Lookups
   * run one after another in a fixed order, and only the first failure is reported. For example,
   * if both cameraEffectsRv and intensityName are absent, the loop stops at cameraEffectsRv with
   * id holding R.id.cameraEffectsRv, and intensityName is never looked up.
   */
  public static ViewCameraOverlayBinding bind(View rootView) {
    // id is declared outside the labelled block so that it stays in scope after a break, where it
    // names the lookup that failed.
    int id;
    // Any missing required child leaves the block with its ID kept in id.
    missingId: {
      // Each step stores the ID in id before calling the lookup, so that a break always leaves the
      // matching ID behind for the error message.
      id = R.id.beautyIntensityParentView;
      // findChildViewById is generic, so the cast to the declared type happens at this assignment.
      // A view with the right ID but an incompatible class raises a ClassCastException here, not
      // the missing-view NullPointerException.
      LinearLayout beautyIntensityParentView = ViewBindings.findChildViewById(rootView, id);
      if (beautyIntensityParentView == null) {
        break missingId;
      }

      id = R.id.cameraBottomFadeGradient;
      AppCompatImageView cameraBottomFadeGradient = ViewBindings.findChildViewById(rootView, id);
      if (cameraBottomFadeGradient == null) {
        break missingId;
      }

      id = R.id.cameraEffectsLabel;
      TextView cameraEffectsLabel = ViewBindings.findChildViewById(rootView, id);
      if (cameraEffectsLabel == null) {
        break missingId;
      }

      id = R.id.cameraEffectsListContainerView;
      LinearLayout cameraEffectsListContainerView = ViewBindings.findChildViewById(rootView, id);
      if (cameraEffectsListContainerView == null) {
        break missingId;
      }

      id = R.id.cameraEffectsParentView;
      LinearLayout cameraEffectsParentView = ViewBindings.findChildViewById(rootView, id);
      if (cameraEffectsParentView == null) {
        break missingId;
      }

      id = R.id.cameraEffectsRv;
      RecyclerView cameraEffectsRv = ViewBindings.findChildViewById(rootView, id);
      if (cameraEffectsRv == null) {
        break missingId;
      }

      // CameraGesturesView is a custom class; the only thing checked is that a view with this ID
      // exists and can be cast to it.
      id = R.id.cameraGesturesView;
      CameraGesturesView cameraGesturesView = ViewBindings.findChildViewById(rootView, id);
      if (cameraGesturesView == null) {
        break missingId;
      }

      id = R.id.cameraOverlayBackView;
      TitledImageView cameraOverlayBackView = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayBackView == null) {
        break missingId;
      }

      id = R.id.cameraOverlayBeautyBtn;
      TitledImageView cameraOverlayBeautyBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayBeautyBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayCameraFpsView;
      TextView cameraOverlayCameraFpsView = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayCameraFpsView == null) {
        break missingId;
      }

      id = R.id.cameraOverlayColorEffectsBtn;
      TitledImageView cameraOverlayColorEffectsBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayColorEffectsBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayDebugBtn;
      TextView cameraOverlayDebugBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayDebugBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayDeleteLastBtn;
      AppCompatImageView cameraOverlayDeleteLastBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayDeleteLastBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayExposureInfo;
      TextView cameraOverlayExposureInfo = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayExposureInfo == null) {
        break missingId;
      }

      id = R.id.cameraOverlayFlashlightBtn;
      TitledImageView cameraOverlayFlashlightBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayFlashlightBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayGalleryBtn;
      TitledImageView cameraOverlayGalleryBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayGalleryBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayGalleryTv;
      TextView cameraOverlayGalleryTv = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayGalleryTv == null) {
        break missingId;
      }

      id = R.id.cameraOverlayGreenScreenBtn;
      TitledImageView cameraOverlayGreenScreenBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayGreenScreenBtn == null) {
        break missingId;
      }

      // Fails with this ID whenever the container is absent, even if the icons it would hold are
      // found separately further down.
      id = R.id.cameraOverlayLeftBottomIconsContainer;
      LinearLayout cameraOverlayLeftBottomIconsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayLeftBottomIconsContainer == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMasksBtn;
      TitledImageView cameraOverlayMasksBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMasksBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicBottomBtn;
      TitledImageView cameraOverlayMusicBottomBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMusicBottomBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicDeleteBtn;
      ImageView cameraOverlayMusicDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMusicDeleteBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicTopBtn;
      TitledImageView cameraOverlayMusicTopBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMusicTopBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicTopBtnBackground;
      // Asking for plain View means any view with this ID satisfies the lookup; only its absence
      // can stop bind here.
      View cameraOverlayMusicTopBtnBackground = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMusicTopBtnBackground == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMuteMicBtn;
      TitledImageView cameraOverlayMuteMicBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMuteMicBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayNextBtn;
      TextView cameraOverlayNextBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayNextBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayPipBtn;
      TitledImageView cameraOverlayPipBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayPipBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayRecordButtonContainer;
      FrameLayout cameraOverlayRecordButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayRecordButtonContainer == null) {
        break missingId;
      }

      id = R.id.cameraOverlayRemainingTime;
      TextView cameraOverlayRemainingTime = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayRemainingTime == null) {
        break missingId;
      }

      id = R.id.cameraOverlayRenderFpsView;
      TextView cameraOverlayRenderFpsView = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayRenderFpsView == null) {
        break missingId;
      }

      id = R.id.cameraOverlaySpeedBtn;
      TitledImageView cameraOverlaySpeedBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlaySpeedBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlaySpeedPickerParentView;
      LinearLayout cameraOverlaySpeedPickerParentView = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlaySpeedPickerParentView == null) {
        break missingId;
      }

      // Looked up on its own rather than through the speed picker parent found just above. Both
      // IDs are required, and finding the parent does not imply that the picker is present.
      id = R.id.cameraOverlaySpeedPickerView;
      ItemPickerView cameraOverlaySpeedPickerView = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlaySpeedPickerView == null) {
        break missingId;
      }

      id = R.id.cameraOverlaySwitchBtn;
      TitledImageView cameraOverlaySwitchBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlaySwitchBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayTimeLineRecorderView;
      TimeLineRecorderView cameraOverlayTimeLineRecorderView = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayTimeLineRecorderView == null) {
        break missingId;
      }

      id = R.id.cameraOverlayTimerBtn;
      TitledImageView cameraOverlayTimerBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayTimerBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayTimerContainer;
      FrameLayout cameraOverlayTimerContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayTimerContainer == null) {
        break missingId;
      }

      id = R.id.cameraOverlayTopRightIconsContainer;
      CustomIconsContainerLayout cameraOverlayTopRightIconsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayTopRightIconsContainer == null) {
        break missingId;
      }

      id = R.id.cameraTopFadeGradient;
      AppCompatImageView cameraTopFadeGradient = ViewBindings.findChildViewById(rootView, id);
      if (cameraTopFadeGradient == null) {
        break missingId;
      }

      // The two guidelines are looked up in turn; a layout with only one of them still fails,
      // reporting whichever is missing first.
      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.intensityContainer;
      ConstraintLayout intensityContainer = ViewBindings.findChildViewById(rootView, id);
      if (intensityContainer == null) {
        break missingId;
      }

      id = R.id.intensityName;
      TextView intensityName = ViewBindings.findChildViewById(rootView, id);
      if (intensityName == null) {
        break missingId;
      }

      id = R.id.intensitySeekBar;
      AppCompatSeekBar intensitySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (intensitySeekBar == null) {
        break missingId;
      }

      id = R.id.intensityValue;
      TextView intensityValue = ViewBindings.findChildViewById(rootView, id);
      if (intensityValue == null) {
        break missingId;
      }

      // The field type LinearLayoutCompat has to match the class used in the layout, or the cast
      // at this assignment fails.
      id = R.id.lutIntensityContainer;
      LinearLayoutCompat lutIntensityContainer = ViewBindings.findChildViewById(rootView, id);
      if (lutIntensityContainer == null) {
        break missingId;
      }

      id = R.id.lutIntensitySeekBar;
      AppCompatSeekBar lutIntensitySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (lutIntensitySeekBar == null) {
        break missingId;
      }

      id = R.id.lutIntensityValue;
      TextView lutIntensityValue = ViewBindings.findChildViewById(rootView, id);
      if (lutIntensityValue == null) {
        break missingId;
      }

      // TabLayout comes from the Material Components library, so that library has to be present at
      // run time for the layout and this lookup to work.
      id = R.id.recordModeTabLayout;
      TabLayout recordModeTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordModeTabLayout == null) {
        break missingId;
      }

      id = R.id.timeIntervalBtn;
      AppCompatTextView timeIntervalBtn = ViewBindings.findChildViewById(rootView, id);
      if (timeIntervalBtn == null) {
        break missingId;
      }

      // Unlike the other IDs, this one is fetched as a plain View, because only the wrapped
      // binding is stored. The null check comes before wrapping.
      id = R.id.viewCameraConfigViewer;
      View viewCameraConfigViewer = ViewBindings.findChildViewById(rootView, id);
      if (viewCameraConfigViewer == null) {
        break missingId;
      }
      // Wrapping runs only after the null check above, so ViewCameraConfigViewerBinding.bind never
      // receives null from this method. Whatever that call throws passes straight out of this
      // bind.
      ViewCameraConfigViewerBinding binding_viewCameraConfigViewer = ViewCameraConfigViewerBinding.bind(viewCameraConfigViewer);

      // By this point all fifty-one locals are non-null. The arguments must stay in constructor
      // parameter order, with the wrapped config viewer binding last.
      return new ViewCameraOverlayBinding(rootView, beautyIntensityParentView, cameraBottomFadeGradient, cameraEffectsLabel, cameraEffectsListContainerView, cameraEffectsParentView, cameraEffectsRv, cameraGesturesView, cameraOverlayBackView, cameraOverlayBeautyBtn, cameraOverlayCameraFpsView, cameraOverlayColorEffectsBtn, cameraOverlayDebugBtn, cameraOverlayDeleteLastBtn, cameraOverlayExposureInfo, cameraOverlayFlashlightBtn, cameraOverlayGalleryBtn, cameraOverlayGalleryTv, cameraOverlayGreenScreenBtn, cameraOverlayLeftBottomIconsContainer, cameraOverlayMasksBtn, cameraOverlayMusicBottomBtn, cameraOverlayMusicDeleteBtn, cameraOverlayMusicTopBtn, cameraOverlayMusicTopBtnBackground, cameraOverlayMuteMicBtn, cameraOverlayNextBtn, cameraOverlayPipBtn, cameraOverlayRecordButtonContainer, cameraOverlayRemainingTime, cameraOverlayRenderFpsView, cameraOverlaySpeedBtn, cameraOverlaySpeedPickerParentView, cameraOverlaySpeedPickerView, cameraOverlaySwitchBtn, cameraOverlayTimeLineRecorderView, cameraOverlayTimerBtn, cameraOverlayTimerContainer, cameraOverlayTopRightIconsContainer, cameraTopFadeGradient, guidelineLeft, guidelineRight, intensityContainer, intensityName, intensitySeekBar, intensityValue, lutIntensityContainer, lutIntensitySeekBar, lutIntensityValue, recordModeTabLayout, timeIntervalBtn, binding_viewCameraConfigViewer);
    }
    // Reached only through a break, so id always holds the ID of the first lookup that returned
    // null. getResourceName turns it into a readable name of the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the readable name, for example "Missing required view with
    // ID: " followed by a name ending in id/cameraEffectsRv. The layout can then be checked
    // without looking up the numeric ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
