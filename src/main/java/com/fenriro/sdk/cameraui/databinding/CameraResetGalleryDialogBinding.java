/*
 * Holds typed references to the camera_reset_gallery_dialog layout: a ConstraintLayout root with a
 * title, cancel and discard texts and two divider views. inflate inflates detached, attaches on
 * request, then calls bind; bind checks each child by id in order and throws naming the first
 * absent one.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.cameraui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CameraResetGalleryDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertCancelButton;

  @NonNull
  public final TextView alertDiscardButton;

  @NonNull
  public final ConstraintLayout alertParentView;

  @NonNull
  public final TextView alertTitleText;

  /**
   * The dividers are kept as plain View, so any view type carrying these ids satisfies the lookup
   * without a cast.
   */
  @NonNull
  public final View buttonsDivider;

  @NonNull
  public final View verticalDivider;

  private CameraResetGalleryDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertCancelButton, @NonNull TextView alertDiscardButton,
      @NonNull ConstraintLayout alertParentView, @NonNull TextView alertTitleText,
      @NonNull View buttonsDivider, @NonNull View verticalDivider) {
    this.rootView = rootView;
    this.alertCancelButton = alertCancelButton;
    this.alertDiscardButton = alertDiscardButton;
    this.alertParentView = alertParentView;
    this.alertTitleText = alertTitleText;
    this.buttonsDivider = buttonsDivider;
    this.verticalDivider = verticalDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraResetGalleryDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraResetGalleryDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Bound on the inflated root; attachToParent true needs a non-null parent, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.camera_reset_gallery_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraResetGalleryDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on the first miss, id names the missing view.
    int id;
    // id always names the lookup in progress, so a break leaves it pointing at the missing child
    // for the message after the block.
    missingId: {
      id = R.id.alertCancelButton;
      TextView alertCancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertCancelButton == null) {
        break missingId;
      }

      id = R.id.alertDiscardButton;
      TextView alertDiscardButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertDiscardButton == null) {
        break missingId;
      }

      // Taken from the root without a lookup; getRoot and alertParentView return this same object,
      // and a root that is not a ConstraintLayout throws ClassCastException.
      ConstraintLayout alertParentView = (ConstraintLayout) rootView;

      id = R.id.alertTitleText;
      TextView alertTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertTitleText == null) {
        break missingId;
      }

      id = R.id.buttonsDivider;
      // No cast here, so this check can fail only when the view is absent, never on its type.
      View buttonsDivider = ViewBindings.findChildViewById(rootView, id);
      if (buttonsDivider == null) {
        break missingId;
      }

      id = R.id.verticalDivider;
      View verticalDivider = ViewBindings.findChildViewById(rootView, id);
      if (verticalDivider == null) {
        break missingId;
      }

      return new CameraResetGalleryDialogBinding((ConstraintLayout) rootView, alertCancelButton,
          alertDiscardButton, alertParentView, alertTitleText, buttonsDivider, verticalDivider);
    }
    // getResourceName converts the int id to its resource name so the exception says which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
