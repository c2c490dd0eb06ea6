/*
 * Gives typed access to the inflated activity_video_creation layout: its root FrameLayout and two
 * child views are held as final fields. This saves callers from looking the views up again.
 * inflate builds the view tree, finds both children by id and hands them with the root to the
 * private constructor. getRoot returns that same root.
 */
package com.fenriro.sdk.ve.flow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.ve.flow.R;

/**
 * Binding of activity_video_creation: the screens' container and the dimming view over it.
 */
public final class ActivityVideoCreationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View videoCreationBlurView;

  @NonNull
  public final FragmentContainerView videoCreationFragmentContainer;

  private ActivityVideoCreationBinding(@NonNull FrameLayout rootView, @NonNull View videoCreationBlurView,
      @NonNull FragmentContainerView videoCreationFragmentContainer) {
    this.rootView = rootView;
    this.videoCreationBlurView = videoCreationBlurView;
    this.videoCreationFragmentContainer = videoCreationFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoCreationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the root is returned detached, and its own
    // layout_ attributes are not applied until the caller adds it to a parent.
    View root = inflater.inflate(R.layout.activity_video_creation, null, false);
    // The cast throws ClassCastException if the layout's root element is not a FrameLayout.
    return new ActivityVideoCreationBinding((FrameLayout) root, root.findViewById(R.id.videoCreationBlurView),
        root.findViewById(R.id.videoCreationFragmentContainer));
  }
}
