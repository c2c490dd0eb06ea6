/*
 * Wraps the item_draft layout in a holder with typed fields for the root ConstraintLayout and four
 * children: a duration TextView, a name TextView, a RoundedImageView thumbnail and an
 * AppCompatImageView options button. Either inflate overload inflates the layout and hands the
 * root to bind. bind looks up the four children in order and fails with a NullPointerException
 * naming the first one that is absent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemDraftBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView draftDurationText;

  /**
   * Refers to the same object as rootView, exposed publicly under this name, so getRoot and this
   * field return one instance.
   */
  @NonNull
  public final ConstraintLayout draftItemParent;

  @NonNull
  public final RoundedImageView draftItemThumbnailImage;

  @NonNull
  public final TextView draftNameText;

  @NonNull
  public final AppCompatImageView draftOptionsButton;

  private ItemDraftBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView draftDurationText, @NonNull ConstraintLayout draftItemParent,
      @NonNull RoundedImageView draftItemThumbnailImage, @NonNull TextView draftNameText,
      @NonNull AppCompatImageView draftOptionsButton) {
    this.rootView = rootView;
    this.draftDurationText = draftDurationText;
    this.draftItemParent = draftItemParent;
    this.draftItemThumbnailImage = draftItemThumbnailImage;
    this.draftNameText = draftNameText;
    this.draftOptionsButton = draftOptionsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDraftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDraftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. With attachToParent true the view is added by
    // addView afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_draft, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDraftBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.draftDurationText;
      TextView draftDurationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (draftDurationText == null) {
        break missingId;
      }

      // No lookup takes place here because this view is the root itself, so id is left unchanged
      // and a later failure still names a child view. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      ConstraintLayout draftItemParent = (ConstraintLayout) rootView;

      id = R.id.draftItemThumbnailImage;
      RoundedImageView draftItemThumbnailImage = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
      if (draftItemThumbnailImage == null) {
        break missingId;
      }

      id = R.id.draftNameText;
      TextView draftNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (draftNameText == null) {
        break missingId;
      }

      id = R.id.draftOptionsButton;
      AppCompatImageView draftOptionsButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (draftOptionsButton == null) {
        break missingId;
      }

      return new ItemDraftBinding((ConstraintLayout) rootView, draftDurationText, draftItemParent,
          draftItemThumbnailImage, draftNameText, draftOptionsButton);
    }
    // Reached only through a break. getResourceName turns the numeric id left by the failed lookup
    // into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
