/*
 * Binds the timeline editor's three views, an effects strip, a seek bar and a thumbnails strip,
 * from a root view into final fields. bind looks them up in that order and throws a
 * NullPointerException naming the first one missing. inflate adds the layout's views to a parent
 * and binds the parent, which then serves as the root.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.ThumbnailsView;
import com.fenriro.sdk.veui.ui.widget.TimelineEffectsView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewTimelineEditorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TimelineEffectsView timelineEffectsView;

  @NonNull
  public final AppCompatSeekBar timelineSeekBar;

  @NonNull
  public final ThumbnailsView timelineThumbNailsView;

  private ViewTimelineEditorBinding(@NonNull View rootView,
      @NonNull TimelineEffectsView timelineEffectsView, @NonNull AppCompatSeekBar timelineSeekBar,
      @NonNull ThumbnailsView timelineThumbNailsView) {
    this.rootView = rootView;
    this.timelineEffectsView = timelineEffectsView;
    this.timelineSeekBar = timelineSeekBar;
    this.timelineThumbNailsView = timelineThumbNailsView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTimelineEditorBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it holds the id of the view that was not found.
    int id;
    missingId: {
      id = R.id.timelineEffectsView;
      TimelineEffectsView timelineEffectsView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectsView == null) {
        break missingId;
      }

      id = R.id.timelineSeekBar;
      AppCompatSeekBar timelineSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (timelineSeekBar == null) {
        break missingId;
      }

      id = R.id.timelineThumbNailsView;
      ThumbnailsView timelineThumbNailsView = ViewBindings.findChildViewById(rootView, id);
      if (timelineThumbNailsView == null) {
        break missingId;
      }

      return new ViewTimelineEditorBinding(rootView, timelineEffectsView, timelineSeekBar,
          timelineThumbNailsView);
    }
    // The resource name, not the integer id, goes into the message so the missing view can be
    // identified by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewTimelineEditorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a plain message, because the annotation does not stop a null
    // at run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The views are attached under parent rather than returned as a separate tree, which is why
    // the lookup then runs on parent.
    inflater.inflate(R.layout.view_timeline_editor, parent);
    return bind(parent);
  }
}
