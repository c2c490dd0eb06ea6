/*
 * Binds the autocut progress dialog layout, giving code direct access to its cancel image,
 * circular progress indicator and numeric text view. Both inflate overloads create
 * R.layout.fragment_autocut_progress_dialog and pass the root to bind. bind checks the three
 * children in the order cancelButton, progressBar, progressNumber, and throws NullPointerException
 * naming the first one that is absent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentAutocutProgressDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelButton;

  /**
   * A Material CircularProgressIndicator, so the cast in bind requires that exact component type,
   * not a framework ProgressBar.
   */
  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final TextView progressNumber;

  private FragmentAutocutProgressDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelButton, @NonNull CircularProgressIndicator progressBar,
      @NonNull TextView progressNumber) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.progressBar = progressBar;
    this.progressNumber = progressNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutocutProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the inflated root without a parent; the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutocutProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; it is attached below when attachToParent is true, which
    // then requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_autocut_progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutocutProgressDialogBinding bind(@NonNull View rootView) {
    int id;
    // Example: if progressBar is missing, id stays R.id.progressBar, the break skips
    // progressNumber's lookup, and the throw below reports progressBar.
    missingId: {
      id = R.id.cancelButton;
      ImageView cancelButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressNumber;
      TextView progressNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (progressNumber == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentAutocutProgressDialogBinding((ConstraintLayout) rootView, cancelButton,
          progressBar, progressNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
