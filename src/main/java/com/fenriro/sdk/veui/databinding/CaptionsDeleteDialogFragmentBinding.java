/*
 * Binds the captions_delete_dialog_fragment layout to typed fields: three action texts, a title
 * text and two Guidelines. inflate builds the tree and passes its root to bind. bind looks up the
 * children by id in a fixed order and returns a binding only if all are found. Otherwise it
 * throws, naming the first id that was missing. The root ConstraintLayout is exposed as the public
 * linearLayout field as well as through getRoot.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the file "captions_delete_dialog_fragment.xml".
 */
public final class CaptionsDeleteDialogFragmentBinding implements ViewBinding {
  /**
   * The layout root; bind casts it to ConstraintLayout, so any other root type raises
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertCancelButton;

  @NonNull
  public final TextView alertDeleteAllButton;

  @NonNull
  public final TextView alertDeleteSelectedButton;

  /**
   * Guidelines are ConstraintLayout helpers, yet they are still views in the tree and
   * findChildViewById finds them like any child.
   */
  @NonNull
  public final Guideline leftGuideline;

  /**
   * The same object as rootView: despite the name it is the root ConstraintLayout, not a separate
   * child.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final TextView textView;

  private CaptionsDeleteDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertCancelButton, @NonNull TextView alertDeleteAllButton,
      @NonNull TextView alertDeleteSelectedButton, @NonNull Guideline leftGuideline,
      @NonNull ConstraintLayout linearLayout, @NonNull Guideline rightGuideline,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.alertCancelButton = alertCancelButton;
    this.alertDeleteAllButton = alertDeleteAllButton;
    this.alertDeleteSelectedButton = alertDeleteSelectedButton;
    this.leftGuideline = leftGuideline;
    this.linearLayout = linearLayout;
    this.rightGuideline = rightGuideline;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsDeleteDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptionsDeleteDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated root; with true, LayoutInflater
    // would return parent.
    View root = inflater.inflate(R.layout.captions_delete_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsDeleteDialogFragmentBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup breaks out of this block, leaving id at that lookup's id for the
    // error message.
    missingId: {
      id = R.id.alertCancelButton;
      TextView alertCancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertCancelButton == null) {
        break missingId;
      }

      id = R.id.alertDeleteAllButton;
      TextView alertDeleteAllButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertDeleteAllButton == null) {
        break missingId;
      }

      id = R.id.alertDeleteSelectedButton;
      TextView alertDeleteSelectedButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertDeleteSelectedButton == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      Guideline leftGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      // The root is taken directly with no id lookup, so this step never breaks; findChildViewById
      // only searches below the root and could not return it.
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.rightGuideline;
      Guideline rightGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // rootView is passed twice, as rootView and as linearLayout, so both fields refer to one
      // view.
      return new CaptionsDeleteDialogFragmentBinding((ConstraintLayout) rootView,
          alertCancelButton, alertDeleteAllButton, alertDeleteSelectedButton, leftGuideline,
          linearLayout, rightGuideline, textView);
    }
    // Only the first missing id is reported; lookups after it are never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
