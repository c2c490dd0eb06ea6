/*
 * Binds the autocut screen's layout. It inflates R.layout.fragment_autocut or takes an existing
 * root, looks up twenty-one required children by id, and keeps them in final public fields.
 * Besides widgets, the binding holds ConstraintLayout helpers, three Group and two Barrier
 * objects, which are looked up and stored like any other child, so a layout lacking one of them
 * fails bind too. inflate always ends in bind. bind either returns a fully populated binding or
 * throws, so holders never see a partly filled object.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.veui.R;
import com.google.android.material.imageview.ShapeableImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentAutocutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group applies its visibility and elevation to the views it references, so
   * setting visibility on this field changes several widgets at once.
   */
  @NonNull
  public final Group autoCutErrorGroup;

  @NonNull
  public final AppCompatImageView autocutBackView;

  @NonNull
  public final AppCompatImageButton autocutCancelButton;

  @NonNull
  public final AppCompatImageButton autocutDoneButton;

  @NonNull
  public final Button autocutErrorButton;

  @NonNull
  public final TextView autocutErrorDescription;

  @NonNull
  public final TextView autocutErrorTitle;

  /**
   * Declared as plain View, so any widget type under this id satisfies the binding.
   */
  @NonNull
  public final View autocutLoadingBackground;

  @NonNull
  public final Group autocutLoadingGroup;

  @NonNull
  public final AppCompatImageButton autocutPlayButton;

  @NonNull
  public final FrameLayout autocutSurfaceParentView;

  @NonNull
  public final RecyclerView autocutThemesRecyclerView;

  @NonNull
  public final TextView autocutThemesTitle;

  @NonNull
  public final SurfaceView autocutVideoPreview;

  /**
   * A Barrier draws nothing. It places itself at the outer edge of the views it references, and
   * other views constrain to it, so it is kept here like a normal child.
   */
  @NonNull
  public final Barrier autocutVideoPreviewBarrier;

  @NonNull
  public final TextView autocutWarningSubtitle;

  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final View buttonsBackground;

  @NonNull
  public final ShapeableImageView imagePreview;

  /**
   * Another Group, with the same all-at-once visibility effect on its referenced views as
   * autoCutErrorGroup.
   */
  @NonNull
  public final Group presentingGroup;

  @NonNull
  public final TextView processingTextView;

  /**
   * Takes the root followed by the twenty-one children in the same order bind looks them up. All
   * arguments are non-null by the time bind calls this.
   */
  private FragmentAutocutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group autoCutErrorGroup, @NonNull AppCompatImageView autocutBackView,
      @NonNull AppCompatImageButton autocutCancelButton,
      @NonNull AppCompatImageButton autocutDoneButton, @NonNull Button autocutErrorButton,
      @NonNull TextView autocutErrorDescription, @NonNull TextView autocutErrorTitle,
      @NonNull View autocutLoadingBackground, @NonNull Group autocutLoadingGroup,
      @NonNull AppCompatImageButton autocutPlayButton,
      @NonNull FrameLayout autocutSurfaceParentView,
      @NonNull RecyclerView autocutThemesRecyclerView, @NonNull TextView autocutThemesTitle,
      @NonNull SurfaceView autocutVideoPreview, @NonNull Barrier autocutVideoPreviewBarrier,
      @NonNull TextView autocutWarningSubtitle, @NonNull Barrier bottomBarrier,
      @NonNull View buttonsBackground, @NonNull ShapeableImageView imagePreview,
      @NonNull Group presentingGroup, @NonNull TextView processingTextView) {
    this.rootView = rootView;
    this.autoCutErrorGroup = autoCutErrorGroup;
    this.autocutBackView = autocutBackView;
    this.autocutCancelButton = autocutCancelButton;
    this.autocutDoneButton = autocutDoneButton;
    this.autocutErrorButton = autocutErrorButton;
    this.autocutErrorDescription = autocutErrorDescription;
    this.autocutErrorTitle = autocutErrorTitle;
    this.autocutLoadingBackground = autocutLoadingBackground;
    this.autocutLoadingGroup = autocutLoadingGroup;
    this.autocutPlayButton = autocutPlayButton;
    this.autocutSurfaceParentView = autocutSurfaceParentView;
    this.autocutThemesRecyclerView = autocutThemesRecyclerView;
    this.autocutThemesTitle = autocutThemesTitle;
    this.autocutVideoPreview = autocutVideoPreview;
    this.autocutVideoPreviewBarrier = autocutVideoPreviewBarrier;
    this.autocutWarningSubtitle = autocutWarningSubtitle;
    this.bottomBarrier = bottomBarrier;
    this.buttonsBackground = buttonsBackground;
    this.imagePreview = imagePreview;
    this.presentingGroup = presentingGroup;
    this.processingTextView = processingTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutocutBinding inflate(@NonNull LayoutInflater inflater) {
    // The root returned in the binding has no parent, so it is not shown until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutocutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater create matching layout params
    // while still returning the layout root itself. With attachToRoot true, inflate would return
    // the parent instead.
    View root = inflater.inflate(R.layout.fragment_autocut, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutocutBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: every lookup first writes its id into id, and any null result breaks out to
    // the throw below, skipping all later lookups. Example: if only autocutPlayButton is absent,
    // the nine earlier checks pass, the break leaves id as R.id.autocutPlayButton, and the message
    // names that view.
    missingId: {
      id = R.id.autoCutErrorGroup;
      Group autoCutErrorGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (autoCutErrorGroup == null) {
        break missingId;
      }

      id = R.id.autocutBackView;
      AppCompatImageView autocutBackView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (autocutBackView == null) {
        break missingId;
      }

      id = R.id.autocutCancelButton;
      AppCompatImageButton autocutCancelButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (autocutCancelButton == null) {
        break missingId;
      }

      id = R.id.autocutDoneButton;
      AppCompatImageButton autocutDoneButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (autocutDoneButton == null) {
        break missingId;
      }

      id = R.id.autocutErrorButton;
      Button autocutErrorButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (autocutErrorButton == null) {
        break missingId;
      }

      id = R.id.autocutErrorDescription;
      TextView autocutErrorDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (autocutErrorDescription == null) {
        break missingId;
      }

      id = R.id.autocutErrorTitle;
      TextView autocutErrorTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (autocutErrorTitle == null) {
        break missingId;
      }

      id = R.id.autocutLoadingBackground;
      // No cast is made here, unlike the other lookups, so only absence can make this step fail.
      View autocutLoadingBackground = ViewBindings.findChildViewById(rootView, id);
      if (autocutLoadingBackground == null) {
        break missingId;
      }

      id = R.id.autocutLoadingGroup;
      Group autocutLoadingGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (autocutLoadingGroup == null) {
        break missingId;
      }

      id = R.id.autocutPlayButton;
      AppCompatImageButton autocutPlayButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (autocutPlayButton == null) {
        break missingId;
      }

      id = R.id.autocutSurfaceParentView;
      FrameLayout autocutSurfaceParentView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (autocutSurfaceParentView == null) {
        break missingId;
      }

      id = R.id.autocutThemesRecyclerView;
      RecyclerView autocutThemesRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (autocutThemesRecyclerView == null) {
        break missingId;
      }

      id = R.id.autocutThemesTitle;
      TextView autocutThemesTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (autocutThemesTitle == null) {
        break missingId;
      }

      id = R.id.autocutVideoPreview;
      SurfaceView autocutVideoPreview = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (autocutVideoPreview == null) {
        break missingId;
      }

      id = R.id.autocutVideoPreviewBarrier;
      Barrier autocutVideoPreviewBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (autocutVideoPreviewBarrier == null) {
        break missingId;
      }

      id = R.id.autocutWarningSubtitle;
      TextView autocutWarningSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (autocutWarningSubtitle == null) {
        break missingId;
      }

      id = R.id.bottomBarrier;
      Barrier bottomBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.buttonsBackground;
      // Also left uncast, so any view type with this id is accepted.
      View buttonsBackground = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBackground == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      ShapeableImageView imagePreview = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.presentingGroup;
      Group presentingGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (presentingGroup == null) {
        break missingId;
      }

      id = R.id.processingTextView;
      TextView processingTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (processingTextView == null) {
        break missingId;
      }

      // rootView is cast only here, after all lookups. A wrong root type therefore surfaces as
      // ClassCastException only when every child was found; a missing child is reported first.
      return new FragmentAutocutBinding((ConstraintLayout) rootView, autoCutErrorGroup,
          autocutBackView, autocutCancelButton, autocutDoneButton, autocutErrorButton,
          autocutErrorDescription, autocutErrorTitle, autocutLoadingBackground, autocutLoadingGroup,
          autocutPlayButton, autocutSurfaceParentView, autocutThemesRecyclerView, autocutThemesTitle,
          autocutVideoPreview, autocutVideoPreviewBarrier, autocutWarningSubtitle, bottomBarrier,
          buttonsBackground, imagePreview, presentingGroup, processingTextView);
    }
    // getResourceName turns the int id into its full package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
