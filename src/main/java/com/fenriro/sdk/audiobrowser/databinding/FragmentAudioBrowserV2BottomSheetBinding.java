/*
 * Binds the fragment_audio_browser_v2_bottom_sheet layout to a holder that exposes its
 * ConstraintLayout root and nine id-bearing views, among them a FrameLayout container and a
 * ConstraintLayout Group. inflate builds the view tree and passes it to bind, and bind can also be
 * called directly on a tree inflated elsewhere. bind checks the nine ids in a fixed order and
 * calls the constructor only once each one is found. It throws on the first that is missing, so
 * every public field is non-null.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentAudioBrowserV2BottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from R.id.fragment_container. The id is snake_case while the field is camelCase, so
   * search the layout for the id form when tracing it; the same holds for the no_connection_ ids
   * and try_again.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AppCompatImageView musicLibraryCloseView;

  @NonNull
  public final TextView musicLibraryHeader;

  /**
   * Declared as a plain View, so any view class under no_connection_background satisfies bind.
   */
  @NonNull
  public final View noConnectionBackground;

  /**
   * A Group is a ConstraintLayout helper; its visibility is applied to the views it references in
   * the layout. bind still requires it to exist.
   */
  @NonNull
  public final Group noConnectionGroup;

  @NonNull
  public final TextView noConnectionHeader;

  @NonNull
  public final TextView noConnectionMessage;

  @NonNull
  public final View snackbarAnchor;

  @NonNull
  public final AppCompatButton tryAgain;

  /**
   * Private and reached only from bind, after every argument has passed its null check.
   */
  private FragmentAudioBrowserV2BottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull AppCompatImageView musicLibraryCloseView,
      @NonNull TextView musicLibraryHeader, @NonNull View noConnectionBackground,
      @NonNull Group noConnectionGroup, @NonNull TextView noConnectionHeader,
      @NonNull TextView noConnectionMessage, @NonNull View snackbarAnchor,
      @NonNull AppCompatButton tryAgain) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.musicLibraryCloseView = musicLibraryCloseView;
    this.musicLibraryHeader = musicLibraryHeader;
    this.noConnectionBackground = noConnectionBackground;
    this.noConnectionGroup = noConnectionGroup;
    this.noConnectionHeader = noConnectionHeader;
    this.noConnectionMessage = noConnectionMessage;
    this.snackbarAnchor = snackbarAnchor;
    this.tryAgain = tryAgain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioBrowserV2BottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not applied and the caller
    // must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioBrowserV2BottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only supplies layout params, and attachment follows
    // below when requested.
    View root = inflater.inflate(R.layout.fragment_audio_browser_v2_bottom_sheet, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout containing all nine ids. Lookups run top to bottom and
   * stop at the first null.
   */
  @NonNull
  public static FragmentAudioBrowserV2BottomSheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Setting id before each lookup lets the code after the block name the failing view. If
      // fragment_container and try_again are both absent, only fragment_container is reported.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.musicLibraryCloseView;
      AppCompatImageView musicLibraryCloseView = ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryCloseView == null) {
        break missingId;
      }

      id = R.id.musicLibraryHeader;
      TextView musicLibraryHeader = ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryHeader == null) {
        break missingId;
      }

      id = R.id.no_connection_background;
      View noConnectionBackground = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionBackground == null) {
        break missingId;
      }

      id = R.id.no_connection_group;
      Group noConnectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionGroup == null) {
        break missingId;
      }

      id = R.id.no_connection_header;
      TextView noConnectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionHeader == null) {
        break missingId;
      }

      id = R.id.no_connection_message;
      TextView noConnectionMessage = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionMessage == null) {
        break missingId;
      }

      id = R.id.snackbarAnchor;
      View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      id = R.id.try_again;
      AppCompatButton tryAgain = ViewBindings.findChildViewById(rootView, id);
      if (tryAgain == null) {
        break missingId;
      }

      // Reached only with all nine views found. The cast throws ClassCastException if the root has
      // another class.
      return new FragmentAudioBrowserV2BottomSheetBinding((ConstraintLayout) rootView,
          fragmentContainer, musicLibraryCloseView, musicLibraryHeader, noConnectionBackground,
          noConnectionGroup, noConnectionHeader, noConnectionMessage, snackbarAnchor, tryAgain);
    }
    // Converts the failing id into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
