/*
 * Wraps the tracks-holder layout, a LinearLayoutCompat root with a header text and a view-all text
 * found by id. The inflate overloads build the tree and pass it to bind. bind resolves the two
 * texts and throws on the first missing one. The root is exposed both by getRoot and by the
 * tracksLayout field, which refer to the same view.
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

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class ItemMusicLibraryTracksHolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView tracksHeader;

  /**
   * Filled with the root view cast to LinearLayoutCompat, not with a child looked up by id.
   */
  @NonNull
  public final LinearLayoutCompat tracksLayout;

  @NonNull
  public final TextView viewAllButton;

  private ItemMusicLibraryTracksHolderBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView tracksHeader, @NonNull LinearLayoutCompat tracksLayout,
      @NonNull TextView viewAllButton) {
    this.rootView = rootView;
    this.tracksHeader = tracksHeader;
    this.tracksLayout = tracksLayout;
    this.viewAllButton = viewAllButton;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicLibraryTracksHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the holder with no container, so the root stays detached and has no parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicLibraryTracksHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps attachment out of the inflater, with the parent used only for layout parameters.
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_music_library_tracks_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicLibraryTracksHolderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.tracksHeader;
      TextView tracksHeader = ViewBindings.findChildViewById(rootView, id);
      if (tracksHeader == null) {
        break missingId;
      }

      // The root is cast between the two lookups, so a root of another type throws
      // ClassCastException after tracksHeader is found but before viewAllButton is checked.
      LinearLayoutCompat tracksLayout = (LinearLayoutCompat) rootView;

      // Checked last. A missing viewAllButton leaves id at R.id.viewAllButton, which the error
      // below names.
      id = R.id.viewAllButton;
      TextView viewAllButton = ViewBindings.findChildViewById(rootView, id);
      if (viewAllButton == null) {
        break missingId;
      }

      return new ItemMusicLibraryTracksHolderBinding((LinearLayoutCompat) rootView, tracksHeader,
          tracksLayout, viewAllButton);
    }
    // getResourceName turns the integer id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
