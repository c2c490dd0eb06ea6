/*
 * Binds the fragment_video_sharing layout: a ConstraintLayout root plus required children, among
 * them a close button, a ThrobberView, several TextViews, a FrameLayout and a RoundedImageView.
 * Both freshly inflated and already existing hierarchies go through bind, which verifies each
 * child by ID in a fixed order before the private constructor stores them, so callers can use any
 * field without null checks.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.core.ui.widget.ThrobberView;
import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * References are final and set once; the class holds no other state.
 */
public final class FragmentVideoSharingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton closeButton;

  @NonNull
  public final ThrobberView exportProgressView;

  @NonNull
  public final TextView fbReelsBtn;

  @NonNull
  public final TextView fbStoriesBtn;

  @NonNull
  public final TextView instagramStoriesBtn;

  @NonNull
  public final TextView othersBtn;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final RoundedImageView previewImageView;

  @NonNull
  public final TextView shareVideoTextView;

  /**
   * Private; its only caller is bind, after all lookups have succeeded.
   */
  private FragmentVideoSharingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton closeButton, @NonNull ThrobberView exportProgressView,
      @NonNull TextView fbReelsBtn, @NonNull TextView fbStoriesBtn,
      @NonNull TextView instagramStoriesBtn, @NonNull TextView othersBtn,
      @NonNull FrameLayout previewContainer, @NonNull RoundedImageView previewImageView,
      @NonNull TextView shareVideoTextView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.exportProgressView = exportProgressView;
    this.fbReelsBtn = fbReelsBtn;
    this.fbStoriesBtn = fbStoriesBtn;
    this.instagramStoriesBtn = instagramStoriesBtn;
    this.othersBtn = othersBtn;
    this.previewContainer = previewContainer;
    this.previewImageView = previewImageView;
    this.shareVideoTextView = shareVideoTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and attachToParent false, leaving the new hierarchy detached.
   */
  @NonNull
  public static FragmentVideoSharingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoSharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested, so the returned view is this
    // layout's root and not the parent.
    View root = inflater.inflate(R.layout.fragment_video_sharing, parent, false);
    // Passing true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoSharingBinding bind(@NonNull View rootView) {
    int id;
    // Every null lookup leaves this labeled block early, and id then names the absent view for the
    // message below.
    missingId: {
      id = R.id.closeButton;
      AppCompatButton closeButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.exportProgressView;
      ThrobberView exportProgressView = (ThrobberView) ViewBindings.findChildViewById(rootView, id);
      if (exportProgressView == null) {
        break missingId;
      }

      id = R.id.fbReelsBtn;
      TextView fbReelsBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fbReelsBtn == null) {
        break missingId;
      }

      id = R.id.fbStoriesBtn;
      TextView fbStoriesBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fbStoriesBtn == null) {
        break missingId;
      }

      id = R.id.instagramStoriesBtn;
      TextView instagramStoriesBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (instagramStoriesBtn == null) {
        break missingId;
      }

      id = R.id.othersBtn;
      TextView othersBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (othersBtn == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      FrameLayout previewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.previewImageView;
      // The cast requires the layout to use the core RoundedImageView class, or a subclass, for
      // this ID.
      RoundedImageView previewImageView = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
      if (previewImageView == null) {
        break missingId;
      }

      id = R.id.shareVideoTextView;
      TextView shareVideoTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (shareVideoTextView == null) {
        break missingId;
      }

      // Reached only when all views were found; the root cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new FragmentVideoSharingBinding((ConstraintLayout) rootView, closeButton,
          exportProgressView, fbReelsBtn, fbStoriesBtn, instagramStoriesBtn, othersBtn,
          previewContainer, previewImageView, shareVideoTextView);
    }
    // Converts the failing ID to its resource name so the error reads by name; for example, it
    // ends in id/closeButton when the first lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is reported, since the block stops at the first
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
