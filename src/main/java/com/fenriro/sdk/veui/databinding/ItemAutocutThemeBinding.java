/*
 * Binds the autocut theme item: a LinearLayout root holding a bordered theme image and a title
 * text. inflate builds the layout, and bind looks up the image first and then the title, so when
 * both are absent only the image's id is reported.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemAutocutThemeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BorderedImageView autocutThemeImage;

  @NonNull
  public final TextView themeTitle;

  private ItemAutocutThemeBinding(@NonNull LinearLayout rootView,
      @NonNull BorderedImageView autocutThemeImage, @NonNull TextView themeTitle) {
    this.rootView = rootView;
    this.autocutThemeImage = autocutThemeImage;
    this.themeTitle = themeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutocutThemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAutocutThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is added to it below only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_autocut_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAutocutThemeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.autocutThemeImage;
      BorderedImageView autocutThemeImage = (BorderedImageView) ViewBindings.findChildViewById(rootView, id);
      if (autocutThemeImage == null) {
        break missingId;
      }

      id = R.id.themeTitle;
      TextView themeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (themeTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both lookups succeed, so a wrong root type
      // surfaces as ClassCastException and not as the missing-view error.
      return new ItemAutocutThemeBinding((LinearLayout) rootView, autocutThemeImage, themeTitle);
    }
    // id names whichever of the two lookups returned null, resolved to its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
