/*
 * Holds typed references to the camera_reset_dialog layout: a ConstraintLayout root with title and
 * description texts, three text buttons and two guidelines. Either inflate overload inflates the
 * layout without attaching, adds it to parent only on request, and calls bind. bind looks up each
 * required child by id in a fixed order, returning the holder when all are present and otherwise
 * throwing with the resource name of the first missing one.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.fenriro.sdk.cameraui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CameraResetDialogBinding implements ViewBinding {
  /**
   * Same object as alertParentView; both come from the root passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertCancelButton;

  @NonNull
  public final TextView alertDescriptionText;

  @NonNull
  public final ConstraintLayout alertParentView;

  @NonNull
  public final TextView alertResetButton;

  @NonNull
  public final TextView alertStartOverButton;

  @NonNull
  public final TextView alertTitleText;

  /**
   * The guidelines are required like the visible views, so a layout without either one makes bind
   * throw.
   */
  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  private CameraResetDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertCancelButton, @NonNull TextView alertDescriptionText,
      @NonNull ConstraintLayout alertParentView, @NonNull TextView alertResetButton,
      @NonNull TextView alertStartOverButton, @NonNull TextView alertTitleText,
      @NonNull Guideline leftGuideline, @NonNull Guideline rightGuideline) {
    this.rootView = rootView;
    this.alertCancelButton = alertCancelButton;
    this.alertDescriptionText = alertDescriptionText;
    this.alertParentView = alertParentView;
    this.alertResetButton = alertResetButton;
    this.alertStartOverButton = alertStartOverButton;
    this.alertTitleText = alertTitleText;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraResetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a root with no parent, which the caller must place itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraResetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root, not parent, is bound; passing true with a null parent makes addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.camera_reset_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraResetDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on the first miss, id names the missing view.
    int id;
    // A missed lookup breaks out of this block with id left at that lookup, and only the code
    // after the block throws; the block cannot finish normally because it ends in a return.
    missingId: {
      id = R.id.alertCancelButton;
      TextView alertCancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertCancelButton == null) {
        break missingId;
      }

      id = R.id.alertDescriptionText;
      TextView alertDescriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertDescriptionText == null) {
        break missingId;
      }

      // The root is this view, so it is not looked up; a root of another type throws
      // ClassCastException here instead of the missing-view error.
      ConstraintLayout alertParentView = (ConstraintLayout) rootView;

      id = R.id.alertResetButton;
      TextView alertResetButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertResetButton == null) {
        break missingId;
      }

      id = R.id.alertStartOverButton;
      TextView alertStartOverButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertStartOverButton == null) {
        break missingId;
      }

      id = R.id.alertTitleText;
      TextView alertTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertTitleText == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      Guideline leftGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      return new CameraResetDialogBinding((ConstraintLayout) rootView, alertCancelButton,
          alertDescriptionText, alertParentView, alertResetButton, alertStartOverButton,
          alertTitleText, leftGuideline, rightGuideline);
    }
    // For example, if rightGuideline alone is missing, all six earlier lookups pass, id holds
    // R.id.rightGuideline, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
