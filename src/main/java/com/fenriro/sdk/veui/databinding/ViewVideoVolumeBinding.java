/*
 * Binds a volume indicator made of an icon and a text view found inside a root view. bind requires
 * both views and throws a NullPointerException naming the first missing one. inflate adds the
 * layout's views to a parent and binds that parent, which becomes the root.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewVideoVolumeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView videoVolumeIconView;

  @NonNull
  public final TextView videoVolumeTextView;

  private ViewVideoVolumeBinding(@NonNull View rootView,
      @NonNull ImageView videoVolumeIconView, @NonNull TextView videoVolumeTextView) {
    this.rootView = rootView;
    this.videoVolumeIconView = videoVolumeIconView;
    this.videoVolumeTextView = videoVolumeTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoVolumeBinding bind(@NonNull View rootView) {
    // Set before each lookup, so a break out of the labeled block leaves the id of the missing
    // view for the message below.
    int id;
    missingId: {
      id = R.id.videoVolumeIconView;
      ImageView videoVolumeIconView = ViewBindings.findChildViewById(rootView, id);
      if (videoVolumeIconView == null) {
        break missingId;
      }

      id = R.id.videoVolumeTextView;
      TextView videoVolumeTextView = ViewBindings.findChildViewById(rootView, id);
      if (videoVolumeTextView == null) {
        break missingId;
      }

      return new ViewVideoVolumeBinding(rootView, videoVolumeIconView, videoVolumeTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewVideoVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The layout's views become children of parent, so bind searches parent, and getRoot returns
    // it rather than a new view.
    inflater.inflate(R.layout.view_video_volume, parent);
    return bind(parent);
  }
}
