/*
 * Wraps the icon of a voice recording button, found by id inside a root view. bind fails with a
 * NullPointerException naming the resource when the icon is absent. inflate adds the layout under
 * a parent and binds that parent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewVoiceRecordingButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView voiceRecordingIcon;

  private ViewVoiceRecordingButtonBinding(@NonNull View rootView,
      @NonNull AppCompatImageView voiceRecordingIcon) {
    this.rootView = rootView;
    this.voiceRecordingIcon = voiceRecordingIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVoiceRecordingButtonBinding bind(@NonNull View rootView) {
    // Only one view is required, so the lookup and its failure path sit inline.
    int id = R.id.voiceRecordingIcon;
    AppCompatImageView voiceRecordingIcon = ViewBindings.findChildViewById(rootView, id);
    if (voiceRecordingIcon == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ViewVoiceRecordingButtonBinding(rootView, voiceRecordingIcon);
  }

  @NonNull
  public static ViewVoiceRecordingButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the views to parent, so binding parent finds them and getRoot returns parent.
    inflater.inflate(R.layout.view_voice_recording_button, parent);
    return bind(parent);
  }
}
