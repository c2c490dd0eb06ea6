/*
 * Holds the item_quiz layout as a ConstraintLayout root with three children: answerEditView as an
 * AppCompatEditText, answerSelectionView as an AppCompatImageView and deleteImageView as an
 * ImageView. Both inflate overloads end in bind, which finds the children in that order and throws
 * on the first one missing. A returned holder therefore has all three fields set.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemQuizBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText answerEditView;

  @NonNull
  public final AppCompatImageView answerSelectionView;

  @NonNull
  public final ImageView deleteImageView;

  private ItemQuizBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText answerEditView,
      @NonNull AppCompatImageView answerSelectionView, @NonNull ImageView deleteImageView) {
    this.rootView = rootView;
    this.answerEditView = answerEditView;
    this.answerSelectionView = answerSelectionView;
    this.deleteImageView = deleteImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuizBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuizBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false lets parent supply only layout params. addView then
    // attaches on request, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.item_quiz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuizBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    // Lookups run in field order and stop at the first miss. For example, with answerEditView
    // present but answerSelectionView absent, deleteImageView is never searched and the message
    // names answerSelectionView.
    missingId: {
      id = R.id.answerEditView;
      AppCompatEditText answerEditView = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (answerEditView == null) {
        break missingId;
      }

      id = R.id.answerSelectionView;
      AppCompatImageView answerSelectionView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (answerSelectionView == null) {
        break missingId;
      }

      id = R.id.deleteImageView;
      ImageView deleteImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (deleteImageView == null) {
        break missingId;
      }

      return new ItemQuizBinding((ConstraintLayout) rootView, answerEditView, answerSelectionView,
          deleteImageView);
    }
    // Converts the id left by the break into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
