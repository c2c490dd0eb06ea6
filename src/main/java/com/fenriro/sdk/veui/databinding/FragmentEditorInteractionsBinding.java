/*
 * Binds the fragment_editor_interactions layout to typed fields: a ConstraintLayout holding a
 * close image, title and description texts, and a RecyclerView. Callers get an instance only
 * through inflate or bind. inflate builds the tree and delegates to bind, which resolves all four
 * children or throws. The root is reachable only through getRoot, with no public field of its own.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class FragmentEditorInteractionsBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView editorInteractionsCloseBtn;

  @NonNull
  public final TextView editorInteractionsDesc;

  @NonNull
  public final RecyclerView editorInteractionsRecyclerView;

  @NonNull
  public final TextView editorInteractionsTitle;

  private FragmentEditorInteractionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView editorInteractionsCloseBtn, @NonNull TextView editorInteractionsDesc,
      @NonNull RecyclerView editorInteractionsRecyclerView,
      @NonNull TextView editorInteractionsTitle) {
    this.rootView = rootView;
    this.editorInteractionsCloseBtn = editorInteractionsCloseBtn;
    this.editorInteractionsDesc = editorInteractionsDesc;
    this.editorInteractionsRecyclerView = editorInteractionsRecyclerView;
    this.editorInteractionsTitle = editorInteractionsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorInteractionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorInteractionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params suited to that
    // parent, while the choice to attach stays with the check below.
    View root = inflater.inflate(R.layout.fragment_editor_interactions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorInteractionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // All four children are mandatory. A single null ends the block, skips construction and
      // leads to the exception, so a binding with a missing view is never returned.
      id = R.id.editorInteractionsCloseBtn;
      ImageView editorInteractionsCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionsCloseBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionsDesc;
      TextView editorInteractionsDesc = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionsDesc == null) {
        break missingId;
      }

      id = R.id.editorInteractionsRecyclerView;
      RecyclerView editorInteractionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.editorInteractionsTitle;
      TextView editorInteractionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionsTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout. Calling bind on another view type
      // that still contains these ids throws ClassCastException here, after all lookups have
      // succeeded.
      return new FragmentEditorInteractionsBinding((ConstraintLayout) rootView,
          editorInteractionsCloseBtn, editorInteractionsDesc, editorInteractionsRecyclerView,
          editorInteractionsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
