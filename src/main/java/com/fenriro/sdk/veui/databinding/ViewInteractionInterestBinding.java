/*
 * Binds the view_interaction_interest layout, whose root is a custom InterestView containing an
 * AppCompatEditText. The inflate overloads create the tree and pass its root to bind. bind looks
 * up the edit text, then casts the root, and getRoot returns the root with its InterestView type.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.InterestView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewInteractionInterestBinding implements ViewBinding {
  @NonNull
  private final InterestView rootView;

  @NonNull
  public final AppCompatEditText interestEditView;

  private ViewInteractionInterestBinding(@NonNull InterestView rootView,
      @NonNull AppCompatEditText interestEditView) {
    this.rootView = rootView;
    this.interestEditView = interestEditView;
  }

  @Override
  @NonNull
  public InterestView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInteractionInterestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInteractionInterestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams; addView below attaches the view and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.view_interaction_interest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInteractionInterestBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its resource name.
    int id;
    missingId: {
      id = R.id.interestEditView;
      // Searches the root's children and their subtrees, so the edit text may be nested.
      AppCompatEditText interestEditView =
          (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (interestEditView == null) {
        break missingId;
      }

      // Cast after the lookup: a root other than InterestView throws ClassCastException only once
      // the edit text was found.
      return new ViewInteractionInterestBinding((InterestView) rootView, interestEditView);
    }
    // interestEditView is the only id that can be reported here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
