/*
 * Gives typed access to the two button groups in base_popup_window_layout, each made of a
 * clickable area, an icon and a label. The inflate methods build the view tree and pass it to
 * bind. bind resolves the six children in a fixed order and returns an immutable binding only when
 * all are present. Otherwise it throws, naming the first id it could not find.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the file "base_popup_window_layout.xml".
 */
public final class BasePopupWindowLayoutBinding implements ViewBinding {
  /**
   * Root of the layout, cast in bind to ConstraintLayout; it is not exposed as a separate public
   * field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so no cast is made and any view class with this id is accepted.
   */
  @NonNull
  public final View firstButton;

  @NonNull
  public final AppCompatImageView firstIcon;

  @NonNull
  public final AppCompatTextView firstTextView;

  @NonNull
  public final View secondButton;

  @NonNull
  public final AppCompatImageView secondIcon;

  @NonNull
  public final AppCompatTextView secondTextView;

  private BasePopupWindowLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull View firstButton, @NonNull AppCompatImageView firstIcon,
      @NonNull AppCompatTextView firstTextView, @NonNull View secondButton,
      @NonNull AppCompatImageView secondIcon, @NonNull AppCompatTextView secondTextView) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.firstIcon = firstIcon;
    this.firstTextView = firstTextView;
    this.secondButton = secondButton;
    this.secondIcon = secondIcon;
    this.secondTextView = secondTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BasePopupWindowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BasePopupWindowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params can be generated; attachToRoot stays false so the
    // inflater returns the new root rather than parent.
    View root = inflater.inflate(R.layout.base_popup_window_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasePopupWindowLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks here with id set to the missing resource, and falls
    // through to the exception.
    missingId: {
      id = R.id.firstButton;
      // No cast, matching the plain View field type.
      View firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.firstIcon;
      // Searches descendants of rootView only; a view of another class under this id raises
      // ClassCastException.
      AppCompatImageView firstIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.firstTextView;
      AppCompatTextView firstTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.secondButton;
      View secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.secondIcon;
      AppCompatImageView secondIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.secondTextView;
      AppCompatTextView secondTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // The root is cast only at this point, so a root that is not a ConstraintLayout fails after
      // all six child lookups have succeeded.
      return new BasePopupWindowLayoutBinding((ConstraintLayout) rootView, firstButton, firstIcon,
          firstTextView, secondButton, secondIcon, secondTextView);
    }
    // Builds the error text from the id of the lookup that failed; lookups after it are never
    // tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
