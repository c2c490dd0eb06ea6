/*
 * Holds typed references to the view_audio_browser_v2_list_header layout: a LinearLayoutCompat
 * root with a header text and a view-all text inside it. The inflate overloads inflate the layout
 * detached, optionally add it to parent, then call bind, which checks both children and throws
 * naming the first missing id.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewAudioBrowserV2ListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat header;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView viewAllButton;

  private ViewAudioBrowserV2ListHeaderBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat header, @NonNull TextView headerText,
      @NonNull TextView viewAllButton) {
    this.rootView = rootView;
    this.header = header;
    this.headerText = headerText;
    this.viewAllButton = viewAllButton;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAudioBrowserV2ListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAudioBrowserV2ListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so bind receives the header's own root; with attachToParent
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.view_audio_browser_v2_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAudioBrowserV2ListHeaderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on the first miss, id names the missing view.
    LinearLayoutCompat header = (LinearLayoutCompat) rootView;

    int id;
    missingId: {
      id = R.id.headerText;
      TextView headerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.viewAllButton;
      TextView viewAllButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewAllButton == null) {
        break missingId;
      }

      // Both children were found; header and the returned root are the same object.
      return new ViewAudioBrowserV2ListHeaderBinding((LinearLayoutCompat) rootView, header,
          headerText, viewAllButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
