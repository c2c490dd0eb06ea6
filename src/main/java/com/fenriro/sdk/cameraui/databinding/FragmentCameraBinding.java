/*
 * Holds typed references to the fragment_camera layout: a ConstraintLayout root containing a
 * CameraOverlayView, a WaitDialogView and a SurfaceView. The inflate overloads inflate detached,
 * attach on request and then call bind, which finds the three children by id in order and either
 * builds the holder or throws naming the first missing id.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView;
import com.fenriro.sdk.core.ui.widget.WaitDialogView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentCameraBinding implements ViewBinding {
  /**
   * Also returned as cameraParentView, since bind stores the cast root in both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CameraOverlayView cameraOverlayView;

  @NonNull
  public final ConstraintLayout cameraParentView;

  @NonNull
  public final WaitDialogView cameraWaitDialog;

  @NonNull
  public final SurfaceView surfaceView;

  private FragmentCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraOverlayView cameraOverlayView,
      @NonNull ConstraintLayout cameraParentView, @NonNull WaitDialogView cameraWaitDialog,
      @NonNull SurfaceView surfaceView) {
    this.rootView = rootView;
    this.cameraOverlayView = cameraOverlayView;
    this.cameraParentView = cameraParentView;
    this.cameraWaitDialog = cameraWaitDialog;
    this.surfaceView = surfaceView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the fragment's root, not parent, is what bind receives; a null
    // parent with attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on the first miss, id names the missing view.
    int id;
    // A break out of this labeled block carries the failing id to the throw below; all three
    // lookups passing reaches the return instead.
    missingId: {
      id = R.id.cameraOverlayView;
      CameraOverlayView cameraOverlayView =
          (CameraOverlayView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayView == null) {
        break missingId;
      }

      // There is no lookup for the root itself, so it can never be the missing view; a root that
      // is not a ConstraintLayout throws ClassCastException.
      ConstraintLayout cameraParentView = (ConstraintLayout) rootView;

      id = R.id.cameraWaitDialog;
      WaitDialogView cameraWaitDialog = (WaitDialogView) ViewBindings.findChildViewById(rootView, id);
      if (cameraWaitDialog == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      return new FragmentCameraBinding((ConstraintLayout) rootView, cameraOverlayView,
          cameraParentView, cameraWaitDialog, surfaceView);
    }
    // If surfaceView is the only view absent, the first two lookups pass and the message names the
    // resource of R.id.surfaceView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
