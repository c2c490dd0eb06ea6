/*
 * Gives typed access to the fragment_extended_cover_image layout: its root ConstraintLayout plus
 * fifteen public view fields. Both inflate overloads inflate that layout without attaching,
 * optionally add the root to a parent, and hand it to bind. bind can also be called on a root
 * obtained elsewhere. bind looks up fourteen views by id and takes extendedCoverImageParentView as
 * the root itself. It builds the binding only when no lookup returned null, and otherwise throws a
 * NullPointerException naming the first missing id.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.core.ui.widget.RoundedConstraintLayout;
import com.fenriro.sdk.core.ui.widget.WaitDialogView;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentExtendedCoverImageBinding implements ViewBinding {
  /**
   * Layout root, reachable only through getRoot; extendedCoverImageParentView is the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView extendedCoverImageCancelButton;

  @NonNull
  public final TextView extendedCoverImageChooseGalleryButton;

  /**
   * Typed as plain View, like the two divider fields below, so bind applies no cast and any widget
   * class with this id is accepted.
   */
  @NonNull
  public final View extendedCoverImageDeleteCoverBackground;

  @NonNull
  public final TextView extendedCoverImageDeleteCoverButton;

  @NonNull
  public final TextView extendedCoverImageDescriptionText;

  @NonNull
  public final TextView extendedCoverImageDoneButton;

  @NonNull
  public final ImageView extendedCoverImageExternalPhoto;

  /**
   * Filled by bind from the root view instead of an id lookup, so it always equals getRoot() on a
   * binding built by bind.
   */
  @NonNull
  public final ConstraintLayout extendedCoverImageParentView;

  @NonNull
  public final SurfaceView extendedCoverImageSurfaceView;

  @NonNull
  public final ThumbnailPickerView extendedCoverImageThumbnailPicker;

  @NonNull
  public final TextView extendedCoverImageTitleText;

  @NonNull
  public final WaitDialogView extendedCoverImageWaitDialog;

  @NonNull
  public final RoundedConstraintLayout extendedCoverSurfaceContainer;

  @NonNull
  public final View extendedCoverThumbnailPickerDivider;

  @NonNull
  public final View extendedCoverTopActionsDivider;

  /**
   * Stores the arguments as given; checking them for null is bind's job, and the private access
   * keeps callers from skipping it.
   */
  private FragmentExtendedCoverImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView extendedCoverImageCancelButton,
      @NonNull TextView extendedCoverImageChooseGalleryButton,
      @NonNull View extendedCoverImageDeleteCoverBackground,
      @NonNull TextView extendedCoverImageDeleteCoverButton,
      @NonNull TextView extendedCoverImageDescriptionText,
      @NonNull TextView extendedCoverImageDoneButton,
      @NonNull ImageView extendedCoverImageExternalPhoto,
      @NonNull ConstraintLayout extendedCoverImageParentView,
      @NonNull SurfaceView extendedCoverImageSurfaceView,
      @NonNull ThumbnailPickerView extendedCoverImageThumbnailPicker,
      @NonNull TextView extendedCoverImageTitleText,
      @NonNull WaitDialogView extendedCoverImageWaitDialog,
      @NonNull RoundedConstraintLayout extendedCoverSurfaceContainer,
      @NonNull View extendedCoverThumbnailPickerDivider,
      @NonNull View extendedCoverTopActionsDivider) {
    this.rootView = rootView;
    this.extendedCoverImageCancelButton = extendedCoverImageCancelButton;
    this.extendedCoverImageChooseGalleryButton = extendedCoverImageChooseGalleryButton;
    this.extendedCoverImageDeleteCoverBackground = extendedCoverImageDeleteCoverBackground;
    this.extendedCoverImageDeleteCoverButton = extendedCoverImageDeleteCoverButton;
    this.extendedCoverImageDescriptionText = extendedCoverImageDescriptionText;
    this.extendedCoverImageDoneButton = extendedCoverImageDoneButton;
    this.extendedCoverImageExternalPhoto = extendedCoverImageExternalPhoto;
    this.extendedCoverImageParentView = extendedCoverImageParentView;
    this.extendedCoverImageSurfaceView = extendedCoverImageSurfaceView;
    this.extendedCoverImageThumbnailPicker = extendedCoverImageThumbnailPicker;
    this.extendedCoverImageTitleText = extendedCoverImageTitleText;
    this.extendedCoverImageWaitDialog = extendedCoverImageWaitDialog;
    this.extendedCoverSurfaceContainer = extendedCoverSurfaceContainer;
    this.extendedCoverThumbnailPickerDivider = extendedCoverThumbnailPickerDivider;
    this.extendedCoverTopActionsDivider = extendedCoverTopActionsDivider;
  }

  /**
   * Exposes the root as ConstraintLayout, the type bind casts it to before construction.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attachment: the root is returned detached and its layout_* attributes are not
   * resolved against any container.
   */
  @NonNull
  public static FragmentExtendedCoverImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExtendedCoverImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached by LayoutInflater itself (attachToRoot is false), so the
    // returned view is the layout root that bind expects; parent, when given, only supplies layout
    // params.
    View root = inflater.inflate(R.layout.fragment_extended_cover_image, parent, false);
    if (attachToParent) {
      // Attaching by hand only on request; passing attachToParent true with a null parent throws
      // NullPointerException on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on an already inflated tree and performs no inflation; the tree must hold every id below
   * and have a ConstraintLayout root.
   */
  @NonNull
  public static FragmentExtendedCoverImageBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Any failed lookup breaks out of this block to the throw after it; only a complete set of
    // views reaches the return inside.
    missingId: {
      id = R.id.extendedCoverImageCancelButton;
      // An id that matches a view of a different class fails with ClassCastException at this cast,
      // not with the missing-view exception.
      TextView extendedCoverImageCancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverImageCancelButton == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageChooseGalleryButton;
      TextView extendedCoverImageChooseGalleryButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverImageChooseGalleryButton == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageDeleteCoverBackground;
      // No cast needed because the field type is View.
      View extendedCoverImageDeleteCoverBackground = ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverImageDeleteCoverBackground == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageDeleteCoverButton;
      TextView extendedCoverImageDeleteCoverButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverImageDeleteCoverButton == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageDescriptionText;
      TextView extendedCoverImageDescriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverImageDescriptionText == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageDoneButton;
      TextView extendedCoverImageDoneButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverImageDoneButton == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageExternalPhoto;
      ImageView extendedCoverImageExternalPhoto = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverImageExternalPhoto == null) {
        break missingId;
      }

      // Taken from the root without a lookup. The cast runs before the last seven lookups, so a
      // root of another class fails with ClassCastException even if those views exist.
      ConstraintLayout extendedCoverImageParentView = (ConstraintLayout) rootView;

      id = R.id.extendedCoverImageSurfaceView;
      SurfaceView extendedCoverImageSurfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverImageSurfaceView == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageThumbnailPicker;
      ThumbnailPickerView extendedCoverImageThumbnailPicker = (ThumbnailPickerView) ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverImageThumbnailPicker == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageTitleText;
      TextView extendedCoverImageTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverImageTitleText == null) {
        break missingId;
      }

      id = R.id.extendedCoverImageWaitDialog;
      WaitDialogView extendedCoverImageWaitDialog = (WaitDialogView) ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverImageWaitDialog == null) {
        break missingId;
      }

      id = R.id.extendedCoverSurfaceContainer;
      RoundedConstraintLayout extendedCoverSurfaceContainer = (RoundedConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverSurfaceContainer == null) {
        break missingId;
      }

      id = R.id.extendedCoverThumbnailPickerDivider;
      View extendedCoverThumbnailPickerDivider = ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverThumbnailPickerDivider == null) {
        break missingId;
      }

      id = R.id.extendedCoverTopActionsDivider;
      View extendedCoverTopActionsDivider = ViewBindings.findChildViewById(rootView, id);
      if (extendedCoverTopActionsDivider == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the root is cast again for the private
      // rootView field.
      return new FragmentExtendedCoverImageBinding((ConstraintLayout) rootView,
          extendedCoverImageCancelButton, extendedCoverImageChooseGalleryButton,
          extendedCoverImageDeleteCoverBackground, extendedCoverImageDeleteCoverButton,
          extendedCoverImageDescriptionText, extendedCoverImageDoneButton,
          extendedCoverImageExternalPhoto, extendedCoverImageParentView,
          extendedCoverImageSurfaceView, extendedCoverImageThumbnailPicker,
          extendedCoverImageTitleText, extendedCoverImageWaitDialog, extendedCoverSurfaceContainer,
          extendedCoverThumbnailPickerDivider, extendedCoverTopActionsDivider);
    }
    // Example: with the title text present but extendedCoverImageWaitDialog absent, id holds
    // R.id.extendedCoverImageWaitDialog, and the message ends with the resource name for that id
    // in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null so the @NonNull return holds; no partially filled binding
    // escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
