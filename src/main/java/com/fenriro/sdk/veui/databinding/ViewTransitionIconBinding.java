/*
 * Wraps the single image view used as a transition icon. bind throws a NullPointerException naming
 * that view's resource if it is absent. inflate adds the layout into a parent and binds that
 * parent, so getRoot returns the parent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * An icon to represent a video transition
 */
public final class ViewTransitionIconBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView transitionIconView;

  private ViewTransitionIconBinding(@NonNull View rootView,
      @NonNull ImageView transitionIconView) {
    this.rootView = rootView;
    this.transitionIconView = transitionIconView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTransitionIconBinding bind(@NonNull View rootView) {
    // With only one required view there is no labeled block; the lookup and its failure path sit
    // inline.
    int id = R.id.transitionIconView;
    ImageView transitionIconView = ViewBindings.findChildViewById(rootView, id);
    if (transitionIconView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ViewTransitionIconBinding(rootView, transitionIconView);
  }

  @NonNull
  public static ViewTransitionIconBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the annotation does not reject a null at run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_transition_icon, parent);
    return bind(parent);
  }
}
