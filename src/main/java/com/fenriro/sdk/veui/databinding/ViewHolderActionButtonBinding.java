/*
 * Binds the view_holder_action_button layout, a ConstraintLayout root with an icon ImageView and
 * an AppCompatTextView label. inflate creates the tree, adds it to the parent if asked, then
 * passes the root to bind. bind finds the icon first, then the label, and only then casts the root
 * and builds the binding. A missing child stops it with a NullPointerException naming its id.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewHolderActionButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionBtnIconView;

  @NonNull
  public final AppCompatTextView actionBtnTextView;

  private ViewHolderActionButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionBtnIconView, @NonNull AppCompatTextView actionBtnTextView) {
    this.rootView = rootView;
    this.actionBtnIconView = actionBtnIconView;
    this.actionBtnTextView = actionBtnTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderActionButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root's layout_ attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderActionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView, not the inflater, so the returned view is always the layout
    // root rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.view_holder_action_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderActionButtonBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its resource name.
    int id;
    missingId: {
      id = R.id.actionBtnIconView;
      ImageView actionBtnIconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionBtnIconView == null) {
        break missingId;
      }

      id = R.id.actionBtnTextView;
      AppCompatTextView actionBtnTextView =
          (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (actionBtnTextView == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type surfaces only after both children were
      // found.
      return new ViewHolderActionButtonBinding((ConstraintLayout) rootView, actionBtnIconView,
          actionBtnTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
