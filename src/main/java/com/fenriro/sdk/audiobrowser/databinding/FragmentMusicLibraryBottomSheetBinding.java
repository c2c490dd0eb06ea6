/*
 * Binds the fragment_music_library_bottom_sheet layout to typed fields. The views are: a
 * FrameLayout container, a close image, a header text, a no-connection set (background view,
 * Group, header and message), an anchor view and a try-again button. The inflate overloads create
 * the view tree and hand the root to bind. bind looks up nine children in a fixed order and
 * returns a binding only when all are present. Otherwise it throws a NullPointerException naming
 * the first ID it could not find. Field names are camel case while several IDs use underscores, so
 * error messages show the layout's spelling.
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

public final class FragmentMusicLibraryBottomSheetBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. It holds the root that bind cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the ID fragment_container; a lookup failure is reported under that name, not under
   * fragmentContainer.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AppCompatImageView musicLibraryCloseView;

  @NonNull
  public final TextView musicLibraryHeader;

  @NonNull
  public final View noConnectionBackground;

  /**
   * A ConstraintLayout Group, so its visibility is applied to every view it references in the
   * layout.
   */
  @NonNull
  public final Group noConnectionGroup;

  @NonNull
  public final TextView noConnectionHeader;

  @NonNull
  public final TextView noConnectionMessage;

  /**
   * Typed as plain View, so any view class with this ID is accepted.
   */
  @NonNull
  public final View snackbarAnchor;

  @NonNull
  public final AppCompatButton tryAgain;

  private FragmentMusicLibraryBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer,
      @NonNull AppCompatImageView musicLibraryCloseView, @NonNull TextView musicLibraryHeader,
      @NonNull View noConnectionBackground, @NonNull Group noConnectionGroup,
      @NonNull TextView noConnectionHeader, @NonNull TextView noConnectionMessage,
      @NonNull View snackbarAnchor, @NonNull AppCompatButton tryAgain) {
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
  public static FragmentMusicLibraryBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument overload with a null parent and false: the root is neither
    // attached nor given container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMusicLibraryBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only supplies layout parameters. When attachToParent is
    // true, the root is added below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_music_library_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMusicLibraryBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before searching, so a break always leaves id on the ID that
    // returned null. Views found before that point are dropped.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.musicLibraryCloseView;
      // Each typed cast in this block throws ClassCastException if the view under that ID is of a
      // different class.
      AppCompatImageView musicLibraryCloseView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryCloseView == null) {
        break missingId;
      }

      id = R.id.musicLibraryHeader;
      TextView musicLibraryHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryHeader == null) {
        break missingId;
      }

      id = R.id.no_connection_background;
      View noConnectionBackground = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionBackground == null) {
        break missingId;
      }

      id = R.id.no_connection_group;
      Group noConnectionGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (noConnectionGroup == null) {
        break missingId;
      }

      id = R.id.no_connection_header;
      TextView noConnectionHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noConnectionHeader == null) {
        break missingId;
      }

      id = R.id.no_connection_message;
      TextView noConnectionMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noConnectionMessage == null) {
        break missingId;
      }

      // This ID is camel case, unlike the no_connection IDs and try_again around it, so its error
      // message reads package:id/snackbarAnchor.
      id = R.id.snackbarAnchor;
      View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      id = R.id.try_again;
      AppCompatButton tryAgain = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (tryAgain == null) {
        break missingId;
      }

      // The constructor runs only after all nine lookups succeed. The root cast needs the layout's
      // root to be a ConstraintLayout.
      return new FragmentMusicLibraryBottomSheetBinding((ConstraintLayout) rootView,
          fragmentContainer, musicLibraryCloseView, musicLibraryHeader, noConnectionBackground,
          noConnectionGroup, noConnectionHeader, noConnectionMessage, snackbarAnchor, tryAgain);
    }
    // For example, if try_again is the only absent view, all eight earlier lookups pass and the
    // message ends with package:id/try_again.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
