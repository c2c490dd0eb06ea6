/*
 * Binds the drafts screen layout: a back image, a title, an empty-state description and a
 * RecyclerView, plus the root itself exposed a second time as draftsParentView. inflate creates
 * R.layout.fragment_drafts and hands the root to bind. bind resolves the four children by id and
 * then wraps the root. A missing child ends bind with a NullPointerException naming its resource.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDraftsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView draftsBackView;

  @NonNull
  public final TextView draftsEmptyDescriptionView;

  /**
   * The same object as the private rootView, so changes made through this field and through
   * getRoot act on one view.
   */
  @NonNull
  public final ConstraintLayout draftsParentView;

  @NonNull
  public final RecyclerView draftsRecyclerView;

  @NonNull
  public final TextView draftsTitleView;

  private FragmentDraftsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView draftsBackView,
      @NonNull TextView draftsEmptyDescriptionView, @NonNull ConstraintLayout draftsParentView,
      @NonNull RecyclerView draftsRecyclerView, @NonNull TextView draftsTitleView) {
    this.rootView = rootView;
    this.draftsBackView = draftsBackView;
    this.draftsEmptyDescriptionView = draftsEmptyDescriptionView;
    this.draftsParentView = draftsParentView;
    this.draftsRecyclerView = draftsRecyclerView;
    this.draftsTitleView = draftsTitleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDraftsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDraftsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only; when attachToParent is true, it must be non-null for
    // the addView call below.
    View root = inflater.inflate(R.layout.fragment_drafts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDraftsBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: id always holds the id being searched, so breaking out leaves the throw below
    // with the name of the first missing child. The parent view takes no lookup and cannot cause a
    // break.
    missingId: {
      id = R.id.draftsBackView;
      AppCompatImageView draftsBackView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (draftsBackView == null) {
        break missingId;
      }

      id = R.id.draftsEmptyDescriptionView;
      TextView draftsEmptyDescriptionView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (draftsEmptyDescriptionView == null) {
        break missingId;
      }

      // The root view itself is the drafts parent view.
      ConstraintLayout draftsParentView = (ConstraintLayout) rootView;

      // The root has already been cast by this point, so a root that is not a ConstraintLayout
      // throws ClassCastException before the recycler and title lookups run.
      id = R.id.draftsRecyclerView;
      RecyclerView draftsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (draftsRecyclerView == null) {
        break missingId;
      }

      id = R.id.draftsTitleView;
      TextView draftsTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (draftsTitleView == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, never the root itself, which is why
      // draftsParentView comes from rootView directly rather than from an id lookup.
      return new FragmentDraftsBinding((ConstraintLayout) rootView, draftsBackView,
          draftsEmptyDescriptionView, draftsParentView, draftsRecyclerView, draftsTitleView);
    }
    // Reached only when one of the four looked-up children is absent; getResourceName gives its
    // full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
