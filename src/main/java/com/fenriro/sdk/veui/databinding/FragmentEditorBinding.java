/*
 * Wraps the views of the fragment_editor layout in typed fields so callers need no repeated
 * lookups. Either inflate overload builds the view tree and hands its root to bind, which finds
 * the overlay child, checks that it exists and returns a binding. bind can also be called on its
 * own for a tree inflated elsewhere. The root FrameLayout is exposed twice, through getRoot and
 * through editorParentView, and both hold the same object.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView;

public final class FragmentEditorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditorOverlayView editorOverlayView;

  @NonNull
  public final FrameLayout editorParentView;

  private FragmentEditorBinding(@NonNull FrameLayout rootView,
      @NonNull EditorOverlayView editorOverlayView, @NonNull FrameLayout editorParentView) {
    this.rootView = rootView;
    this.editorOverlayView = editorOverlayView;
    this.editorParentView = editorParentView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it. Attaching is left
    // to the addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.editorOverlayView;
      EditorOverlayView editorOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (editorOverlayView == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants, so the view whose field is the
      // root itself is obtained by casting. A root that is not a FrameLayout throws
      // ClassCastException here.
      FrameLayout editorParentView = (FrameLayout) rootView;

      return new FragmentEditorBinding((FrameLayout) rootView, editorOverlayView, editorParentView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
