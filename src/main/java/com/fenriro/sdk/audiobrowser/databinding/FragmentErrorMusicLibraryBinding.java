/*
 * Binds the fragment_error_music_library layout's ConstraintLayout root, an image view and a text
 * view to typed fields. The inflate overloads create the views and pass the root to bind. bind
 * requires both children and fails with a NullPointerException naming the first one it cannot
 * find.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentErrorMusicLibraryBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is only set from the ConstraintLayout cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView audioUnavailableImage;

  @NonNull
  public final AppCompatTextView audioUnavailableText;

  private FragmentErrorMusicLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView audioUnavailableImage,
      @NonNull AppCompatTextView audioUnavailableText) {
    this.rootView = rootView;
    this.audioUnavailableImage = audioUnavailableImage;
    this.audioUnavailableText = audioUnavailableText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentErrorMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root stays detached and gets no layout parameters from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentErrorMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by hand rather than by the inflater. Setting it true with a null
    // parent therefore fails at addView.
    View root = inflater.inflate(R.layout.fragment_error_music_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentErrorMusicLibraryBinding bind(@NonNull View rootView) {
    int id;
    // If a lookup returns null, the break skips the constructor and leaves id on the failed ID,
    // which the code after the block reports.
    missingId: {
      id = R.id.audio_unavailable_image;
      AppCompatImageView audioUnavailableImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (audioUnavailableImage == null) {
        break missingId;
      }

      // Field names are camel case, but the layout IDs use underscores. Error messages therefore
      // show audio_unavailable_text rather than audioUnavailableText.
      id = R.id.audio_unavailable_text;
      AppCompatTextView audioUnavailableText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (audioUnavailableText == null) {
        break missingId;
      }

      // Both views were found at this point. The root cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new FragmentErrorMusicLibraryBinding((ConstraintLayout) rootView,
          audioUnavailableImage, audioUnavailableText);
    }
    // If audio_unavailable_image is absent, the message ends with the resource name of that ID, in
    // the form package:id/audio_unavailable_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
