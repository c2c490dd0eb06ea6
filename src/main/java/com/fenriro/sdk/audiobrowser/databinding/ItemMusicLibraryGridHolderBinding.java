/*
 * Binds the grid-holder layout, whose LinearLayoutCompat root carries a header, a view-all text
 * and a GridLayout. The inflate overloads create the tree and pass it to bind. bind casts the root
 * first and then finds the three children in order, throwing on the first one that is absent. The
 * root is exposed twice, through getRoot and through the gridHolderLayout field, and both refer to
 * the same view.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class ItemMusicLibraryGridHolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat gridHolderLayout;

  @NonNull
  public final GridLayout gridLayout;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView viewAllButton;

  private ItemMusicLibraryGridHolderBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat gridHolderLayout, @NonNull GridLayout gridLayout,
      @NonNull TextView header, @NonNull TextView viewAllButton) {
    this.rootView = rootView;
    this.gridHolderLayout = gridHolderLayout;
    this.gridLayout = gridLayout;
    this.header = header;
    this.viewAllButton = viewAllButton;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicLibraryGridHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, leaving the root detached and without parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicLibraryGridHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater. The parent only guides layout parameters, and
    // addView below attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_music_library_grid_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicLibraryGridHolderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      // The cast runs before any id lookup, so a root of another type fails with
      // ClassCastException before a missing child can be reported.
      LinearLayoutCompat gridHolderLayout = (LinearLayoutCompat) rootView;

      // Order of checks is gridLayout, then header, then viewAllButton; with several absent, the
      // earliest in this order is the one named.
      id = R.id.gridLayout;
      GridLayout gridLayout = ViewBindings.findChildViewById(rootView, id);
      if (gridLayout == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.viewAllButton;
      TextView viewAllButton = ViewBindings.findChildViewById(rootView, id);
      if (viewAllButton == null) {
        break missingId;
      }

      return new ItemMusicLibraryGridHolderBinding((LinearLayoutCompat) rootView,
          gridHolderLayout, gridLayout, header, viewAllButton);
    }
    // id holds whichever lookup failed last. For example, a missing viewAllButton leaves id at
    // R.id.viewAllButton, and the message shows that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
