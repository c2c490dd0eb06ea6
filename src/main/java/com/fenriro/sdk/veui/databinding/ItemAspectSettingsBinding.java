/*
 * Exposes the aspect settings item as a FrameLayout root with a description text and a bordered
 * image. inflate builds the layout, and bind resolves the two children by id, throwing a
 * NullPointerException that names the first one absent. The root is exposed twice: as the private
 * root and as aspectSettingsParent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemAspectSettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView aspectSettingsDescription;

  @NonNull
  public final BorderedImageView aspectSettingsImage;

  /**
   * Same object as rootView, assigned by casting the root and not by an id lookup, so it can never
   * be reported missing.
   */
  @NonNull
  public final FrameLayout aspectSettingsParent;

  private ItemAspectSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull TextView aspectSettingsDescription,
      @NonNull BorderedImageView aspectSettingsImage,
      @NonNull FrameLayout aspectSettingsParent) {
    this.rootView = rootView;
    this.aspectSettingsDescription = aspectSettingsDescription;
    this.aspectSettingsImage = aspectSettingsImage;
    this.aspectSettingsParent = aspectSettingsParent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAspectSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAspectSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_aspect_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the description before the image, so if both are absent only the description's id is
   * reported.
   */
  @NonNull
  public static ItemAspectSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.aspectSettingsDescription;
      TextView aspectSettingsDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (aspectSettingsDescription == null) {
        break missingId;
      }

      id = R.id.aspectSettingsImage;
      BorderedImageView aspectSettingsImage = (BorderedImageView) ViewBindings.findChildViewById(rootView, id);
      if (aspectSettingsImage == null) {
        break missingId;
      }

      // This step has no failure path; id still holds R.id.aspectSettingsImage here.
      FrameLayout aspectSettingsParent = (FrameLayout) rootView;

      return new ItemAspectSettingsBinding((FrameLayout) rootView, aspectSettingsDescription,
          aspectSettingsImage, aspectSettingsParent);
    }
    // Example: with the description present but no aspectSettingsImage, id still holds
    // R.id.aspectSettingsImage at the break, so the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
