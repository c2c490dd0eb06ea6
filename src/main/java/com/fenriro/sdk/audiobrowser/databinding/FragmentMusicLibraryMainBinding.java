/*
 * Binds the fragment_music_library_main layout to typed fields. The views are: an app bar, a
 * collapsing toolbar, a progress bar, a tab layout, a ViewPager2, a CoordinatorLayout and a search
 * text view. Both inflate overloads create the view tree and pass the root to bind. bind finds
 * seven children by ID in order and either returns a binding holding them all or throws, naming
 * the first ID that was not found. The outer root and the CoordinatorLayout are distinct views:
 * getRoot returns the ConstraintLayout, while rootLayout is a child found by lookup.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMusicLibraryMainBinding implements ViewBinding {
  /**
   * Private and returned by getRoot. It is the ConstraintLayout cast of the root passed to bind,
   * not the CoordinatorLayout held in rootLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CollapsingToolbarLayout collapsingLayout;

  /**
   * A plain android.widget.ProgressBar, unlike the Material circular indicators.
   */
  @NonNull
  public final ProgressBar musicLibraryProgress;

  @NonNull
  public final TabLayout musicLibraryTabs;

  @NonNull
  public final ViewPager2 musicLibraryViewPager;

  /**
   * Despite its name, this is a child located by ID beneath rootView, not the binding's root.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  /**
   * Typed as AppCompatTextView, so the view with this ID must be that class or a subclass, or the
   * cast in bind fails.
   */
  @NonNull
  public final AppCompatTextView searchButton;

  private FragmentMusicLibraryMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CollapsingToolbarLayout collapsingLayout,
      @NonNull ProgressBar musicLibraryProgress, @NonNull TabLayout musicLibraryTabs,
      @NonNull ViewPager2 musicLibraryViewPager, @NonNull CoordinatorLayout rootLayout,
      @NonNull AppCompatTextView searchButton) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.collapsingLayout = collapsingLayout;
    this.musicLibraryProgress = musicLibraryProgress;
    this.musicLibraryTabs = musicLibraryTabs;
    this.musicLibraryViewPager = musicLibraryViewPager;
    this.rootLayout = rootLayout;
    this.searchButton = searchButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMusicLibraryMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root comes back detached and without
    // container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMusicLibraryMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. With attachToParent true, the root is added by hand below, which
    // fails if parent is null.
    View root = inflater.inflate(R.layout.fragment_music_library_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMusicLibraryMainBinding bind(@NonNull View rootView) {
    int id;
    // A null result from any lookup breaks to the error path. Because id is reassigned before
    // every search, it then names exactly the view that was not found.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.collapsingLayout;
      // Each cast here throws ClassCastException if the view under that ID has another class.
      CollapsingToolbarLayout collapsingLayout = (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
      if (collapsingLayout == null) {
        break missingId;
      }

      id = R.id.musicLibraryProgress;
      ProgressBar musicLibraryProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryProgress == null) {
        break missingId;
      }

      id = R.id.musicLibraryTabs;
      TabLayout musicLibraryTabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryTabs == null) {
        break missingId;
      }

      id = R.id.musicLibraryViewPager;
      ViewPager2 musicLibraryViewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryViewPager == null) {
        break missingId;
      }

      id = R.id.rootLayout;
      // The lookup searches below rootView and never matches rootView itself, so this ID must
      // belong to a descendant.
      CoordinatorLayout rootLayout = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.searchButton;
      AppCompatTextView searchButton = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The root cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new FragmentMusicLibraryMainBinding((ConstraintLayout) rootView, appBarLayout,
          collapsingLayout, musicLibraryProgress, musicLibraryTabs, musicLibraryViewPager,
          rootLayout, searchButton);
    }
    // For example, if musicLibraryViewPager is the first absent view, the message ends with
    // package:id/musicLibraryViewPager, and the later rootLayout and searchButton lookups never
    // run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
