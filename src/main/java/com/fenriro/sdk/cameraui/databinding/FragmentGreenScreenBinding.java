/*
 * Holds typed references to the fragment_green_screen layout: a ConstraintLayout root with a
 * RecyclerView, four text views and a plain anchor view. Both inflate overloads inflate without
 * attaching, add the root to parent only when asked, and hand it to bind. bind looks up the six
 * children by id in a fixed order and returns the holder only if every one is present, otherwise
 * throwing with the resource name of the first that is absent.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.cameraui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentGreenScreenBinding implements ViewBinding {
  /**
   * Same object as greenScreenParentView; bind passes the cast root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView greenScreenEffectsView;

  @NonNull
  public final TextView greenScreenEmptyTextView;

  @NonNull
  public final ConstraintLayout greenScreenParentView;

  @NonNull
  public final TextView greenScreenPermissionButton;

  @NonNull
  public final TextView greenScreenSelectFromGalleryView;

  @NonNull
  public final TextView greenScreenTitleView;

  /**
   * Kept as a plain View, so its lookup has no cast and fails only when the id is absent.
   */
  @NonNull
  public final View snackbarAnchor;

  private FragmentGreenScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView greenScreenEffectsView, @NonNull TextView greenScreenEmptyTextView,
      @NonNull ConstraintLayout greenScreenParentView,
      @NonNull TextView greenScreenPermissionButton,
      @NonNull TextView greenScreenSelectFromGalleryView, @NonNull TextView greenScreenTitleView,
      @NonNull View snackbarAnchor) {
    this.rootView = rootView;
    this.greenScreenEffectsView = greenScreenEffectsView;
    this.greenScreenEmptyTextView = greenScreenEmptyTextView;
    this.greenScreenParentView = greenScreenParentView;
    this.greenScreenPermissionButton = greenScreenPermissionButton;
    this.greenScreenSelectFromGalleryView = greenScreenSelectFromGalleryView;
    this.greenScreenTitleView = greenScreenTitleView;
    this.snackbarAnchor = snackbarAnchor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGreenScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root; the caller must add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGreenScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root, not parent, goes to bind; a true attachToParent with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_green_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGreenScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on the first miss, id names the missing view.
    int id;
    // Each miss breaks out of this block with id set to the lookup that failed; only a full pass
    // reaches the return inside.
    missingId: {
      id = R.id.greenScreenEffectsView;
      RecyclerView greenScreenEffectsView =
          (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (greenScreenEffectsView == null) {
        break missingId;
      }

      id = R.id.greenScreenEmptyTextView;
      TextView greenScreenEmptyTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (greenScreenEmptyTextView == null) {
        break missingId;
      }

      // Not looked up because it is the root; a root of another type throws ClassCastException
      // here, before the permission button is checked.
      ConstraintLayout greenScreenParentView = (ConstraintLayout) rootView;

      id = R.id.greenScreenPermissionButton;
      TextView greenScreenPermissionButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (greenScreenPermissionButton == null) {
        break missingId;
      }

      id = R.id.greenScreenSelectFromGalleryView;
      TextView greenScreenSelectFromGalleryView =
          (TextView) ViewBindings.findChildViewById(rootView, id);
      if (greenScreenSelectFromGalleryView == null) {
        break missingId;
      }

      id = R.id.greenScreenTitleView;
      TextView greenScreenTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (greenScreenTitleView == null) {
        break missingId;
      }

      id = R.id.snackbarAnchor;
      View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      // All six children were found; a child with a matching id but the wrong class would already
      // have thrown ClassCastException at its cast.
      return new FragmentGreenScreenBinding((ConstraintLayout) rootView, greenScreenEffectsView,
          greenScreenEmptyTextView, greenScreenParentView, greenScreenPermissionButton,
          greenScreenSelectFromGalleryView, greenScreenTitleView, snackbarAnchor);
    }
    // For example, a layout lacking only snackbarAnchor passes the first five lookups, leaves id
    // at R.id.snackbarAnchor, and puts its resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
