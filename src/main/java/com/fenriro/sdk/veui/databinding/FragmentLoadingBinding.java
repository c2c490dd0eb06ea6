/*
 * Gives typed access to the fragment_loading layout: its root ConstraintLayout plus three
 * TextViews and an AppCompatSeekBar. The inflate overloads inflate the layout detached, optionally
 * add it to a parent, and pass it to bind. bind finds all four views by id in order and returns a
 * binding only when every lookup succeeded; otherwise it throws a NullPointerException naming the
 * first missing id.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentLoadingBinding implements ViewBinding {
  /**
   * Root view, exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView loadingScreenCancelButton;

  @NonNull
  public final TextView loadingScreenDescriptionView;

  @NonNull
  public final AppCompatSeekBar loadingScreenProgressView;

  @NonNull
  public final TextView loadingScreenTitleView;

  private FragmentLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView loadingScreenCancelButton,
      @NonNull TextView loadingScreenDescriptionView,
      @NonNull AppCompatSeekBar loadingScreenProgressView,
      @NonNull TextView loadingScreenTitleView) {
    this.rootView = rootView;
    this.loadingScreenCancelButton = loadingScreenCancelButton;
    this.loadingScreenDescriptionView = loadingScreenDescriptionView;
    this.loadingScreenProgressView = loadingScreenProgressView;
    this.loadingScreenTitleView = loadingScreenTitleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root; parent only provides layout
    // params, and attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_loading, parent, false);
    if (attachToParent) {
      // Only when asked to attach; a null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoadingBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.loadingScreenCancelButton;
      TextView loadingScreenCancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenCancelButton == null) {
        break missingId;
      }

      id = R.id.loadingScreenDescriptionView;
      TextView loadingScreenDescriptionView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenDescriptionView == null) {
        break missingId;
      }

      id = R.id.loadingScreenProgressView;
      // The cast is not checked against the layout: a view with this id but another class throws
      // ClassCastException.
      AppCompatSeekBar loadingScreenProgressView = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenProgressView == null) {
        break missingId;
      }

      id = R.id.loadingScreenTitleView;
      TextView loadingScreenTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenTitleView == null) {
        break missingId;
      }

      // The root is cast only here, after all four lookups, so a root that is not a
      // ConstraintLayout fails with ClassCastException even when the views exist.
      return new FragmentLoadingBinding((ConstraintLayout) rootView, loadingScreenCancelButton,
          loadingScreenDescriptionView, loadingScreenProgressView, loadingScreenTitleView);
    }
    // Example: if the cancel and description views exist but loadingScreenProgressView does not,
    // id is R.id.loadingScreenProgressView and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
