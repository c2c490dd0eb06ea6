/*
 * Binds the fragment_audio_browser layout to a typed holder whose public fields give direct,
 * non-null access to fourteen id-bearing views, plus the ConstraintLayout root. Callers either
 * inflate the layout through one of the inflate overloads, which both end in bind, or pass a view
 * tree inflated elsewhere straight to bind. bind looks every view up in a fixed order and calls
 * the private constructor only when all of them are found. Otherwise it throws, so a holder never
 * exists with a field left null. Every field is final and assigned exactly once, in the
 * constructor.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.core.ui.widget.EditorSearchView;
import com.fenriro.sdk.core.ui.widget.ThrobberView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentAudioBrowserBinding implements ViewBinding {
  /**
   * Root of the inflated layout. It is private and exposed only through getRoot, which returns it
   * typed as ConstraintLayout rather than as a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout audioBrowserCameraTrackContainer;

  @NonNull
  public final ImageView audioBrowserCameraTrackIconView;

  @NonNull
  public final TextView audioBrowserCameraTrackName;

  @NonNull
  public final TextView audioBrowserCameraTrackResetBtn;

  @NonNull
  public final AppCompatImageView audioBrowserCloseView;

  @NonNull
  public final Button audioBrowserConnectionErrorBtn;

  @NonNull
  public final ThrobberView audioBrowserConnectionErrorProgressBar;

  @NonNull
  public final LinearLayout audioBrowserConnectionErrorView;

  @NonNull
  public final AppCompatImageView audioBrowserLibraryView;

  @NonNull
  public final AppCompatTextView audioBrowserTitleView;

  @NonNull
  public final RecyclerView audioBrowserTrackList;

  @NonNull
  public final EditorSearchView audioBrowserTrackSearch;

  @NonNull
  public final TextView errorView;

  /**
   * A Barrier is a ConstraintLayout helper that positions other views instead of drawing anything,
   * yet bind still requires it to be present like the visible widgets.
   */
  @NonNull
  public final Barrier topErrorViewBarrier;

  /**
   * Private, so bind is the only way to create an instance, and every argument has already passed
   * its null check when it arrives here. Arguments are stored unchanged.
   */
  private FragmentAudioBrowserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout audioBrowserCameraTrackContainer,
      @NonNull ImageView audioBrowserCameraTrackIconView,
      @NonNull TextView audioBrowserCameraTrackName,
      @NonNull TextView audioBrowserCameraTrackResetBtn,
      @NonNull AppCompatImageView audioBrowserCloseView,
      @NonNull Button audioBrowserConnectionErrorBtn,
      @NonNull ThrobberView audioBrowserConnectionErrorProgressBar,
      @NonNull LinearLayout audioBrowserConnectionErrorView,
      @NonNull AppCompatImageView audioBrowserLibraryView,
      @NonNull AppCompatTextView audioBrowserTitleView, @NonNull RecyclerView audioBrowserTrackList,
      @NonNull EditorSearchView audioBrowserTrackSearch, @NonNull TextView errorView,
      @NonNull Barrier topErrorViewBarrier) {
    this.rootView = rootView;
    this.audioBrowserCameraTrackContainer = audioBrowserCameraTrackContainer;
    this.audioBrowserCameraTrackIconView = audioBrowserCameraTrackIconView;
    this.audioBrowserCameraTrackName = audioBrowserCameraTrackName;
    this.audioBrowserCameraTrackResetBtn = audioBrowserCameraTrackResetBtn;
    this.audioBrowserCloseView = audioBrowserCloseView;
    this.audioBrowserConnectionErrorBtn = audioBrowserConnectionErrorBtn;
    this.audioBrowserConnectionErrorProgressBar = audioBrowserConnectionErrorProgressBar;
    this.audioBrowserConnectionErrorView = audioBrowserConnectionErrorView;
    this.audioBrowserLibraryView = audioBrowserLibraryView;
    this.audioBrowserTitleView = audioBrowserTitleView;
    this.audioBrowserTrackList = audioBrowserTrackList;
    this.audioBrowserTrackSearch = audioBrowserTrackSearch;
    this.errorView = errorView;
    this.topErrorViewBarrier = topErrorViewBarrier;
  }

  /**
   * Returns the same view that bind received, already cast to ConstraintLayout; every public field
   * refers to a descendant of it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not applied and nothing is
   * attached. The caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentAudioBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, so parent only supplies layout params for the root.
    // Attachment happens separately below, and with a null parent the root's layout_ attributes
    // are dropped.
    View root = inflater.inflate(R.layout.fragment_audio_browser, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The holder is built from the inflated root, not from parent, even when the root has just
    // been attached.
    return bind(root);
  }

  /**
   * Finds each required view under rootView by its R.id, in declaration order, and stops at the
   * first one absent. rootView must itself be a ConstraintLayout, or the cast at the end throws
   * ClassCastException after all lookups succeed.
   */
  @NonNull
  public static FragmentAudioBrowserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so a break leaves it holding the id that just failed. For
      // example, if both this container and errorView are absent, the block exits here and the
      // message names audioBrowserCameraTrackContainer, never errorView.
      id = R.id.audioBrowserCameraTrackContainer;
      // findChildViewById yields null when the id is absent. Its result is cast to the declared
      // type on assignment, so a view with this id but an incompatible class throws
      // ClassCastException instead of taking the null path.
      ConstraintLayout audioBrowserCameraTrackContainer = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserCameraTrackContainer == null) {
        break missingId;
      }

      id = R.id.audioBrowserCameraTrackIconView;
      ImageView audioBrowserCameraTrackIconView = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserCameraTrackIconView == null) {
        break missingId;
      }

      id = R.id.audioBrowserCameraTrackName;
      TextView audioBrowserCameraTrackName = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserCameraTrackName == null) {
        break missingId;
      }

      id = R.id.audioBrowserCameraTrackResetBtn;
      TextView audioBrowserCameraTrackResetBtn = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserCameraTrackResetBtn == null) {
        break missingId;
      }

      id = R.id.audioBrowserCloseView;
      AppCompatImageView audioBrowserCloseView = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserCloseView == null) {
        break missingId;
      }

      id = R.id.audioBrowserConnectionErrorBtn;
      Button audioBrowserConnectionErrorBtn = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserConnectionErrorBtn == null) {
        break missingId;
      }

      id = R.id.audioBrowserConnectionErrorProgressBar;
      ThrobberView audioBrowserConnectionErrorProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserConnectionErrorProgressBar == null) {
        break missingId;
      }

      id = R.id.audioBrowserConnectionErrorView;
      LinearLayout audioBrowserConnectionErrorView = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserConnectionErrorView == null) {
        break missingId;
      }

      id = R.id.audioBrowserLibraryView;
      AppCompatImageView audioBrowserLibraryView = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserLibraryView == null) {
        break missingId;
      }

      id = R.id.audioBrowserTitleView;
      AppCompatTextView audioBrowserTitleView = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserTitleView == null) {
        break missingId;
      }

      id = R.id.audioBrowserTrackList;
      RecyclerView audioBrowserTrackList = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserTrackList == null) {
        break missingId;
      }

      id = R.id.audioBrowserTrackSearch;
      EditorSearchView audioBrowserTrackSearch = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserTrackSearch == null) {
        break missingId;
      }

      id = R.id.errorView;
      TextView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.topErrorViewBarrier;
      Barrier topErrorViewBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topErrorViewBarrier == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null. The cast is the only check that
      // the root has the expected class.
      return new FragmentAudioBrowserBinding((ConstraintLayout) rootView,
          audioBrowserCameraTrackContainer, audioBrowserCameraTrackIconView,
          audioBrowserCameraTrackName, audioBrowserCameraTrackResetBtn, audioBrowserCloseView,
          audioBrowserConnectionErrorBtn, audioBrowserConnectionErrorProgressBar,
          audioBrowserConnectionErrorView, audioBrowserLibraryView, audioBrowserTitleView,
          audioBrowserTrackList, audioBrowserTrackSearch, errorView, topErrorViewBarrier);
    }
    // getResourceName turns the numeric id into its package:type/entry form, for example one
    // ending in id/errorView, so the message is readable rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying the resource name from the
    // line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
