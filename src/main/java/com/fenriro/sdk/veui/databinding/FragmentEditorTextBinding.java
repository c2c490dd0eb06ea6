/*
 * Binds the fragment_editor_text layout, all under a ConstraintLayout root. It holds an
 * AutoSizeEditText input, an EditorTextActionsView, a Space, a Barrier, and color and typeface
 * sections each made of a label, a LinearLayout and a RecyclerView. bind looks up ten children in
 * field order and takes the eleventh field, editorTextParentView, from the root itself. Any miss
 * ends in an exception naming that id. The inflate overloads only create the tree and delegate to
 * bind, so a binding exists only once every view has been found.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.AutoSizeEditText;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.EditorTextActionsView;

public final class FragmentEditorTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Barrier is a ConstraintLayout helper that positions relative to other views and draws
   * nothing, yet it is required here like any visible child.
   */
  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final EditorTextActionsView editorTextActionsView;

  @NonNull
  public final TextView editorTextColorLabel;

  @NonNull
  public final LinearLayout editorTextColorParentView;

  @NonNull
  public final RecyclerView editorTextColorRecyclerView;

  @NonNull
  public final AutoSizeEditText editorTextInputText;

  /**
   * Although the Space draws nothing, it is required like the others, so a layout without it makes
   * bind throw.
   */
  @NonNull
  public final Space editorTextKeyboardSpace;

  /**
   * Refers to the same ConstraintLayout as the private rootView and getRoot.
   */
  @NonNull
  public final ConstraintLayout editorTextParentView;

  @NonNull
  public final TextView editorTextTypefaceLabel;

  @NonNull
  public final LinearLayout editorTextTypefaceParentView;

  @NonNull
  public final RecyclerView editorTextTypefaceRecyclerView;

  private FragmentEditorTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier bottomBarrier, @NonNull EditorTextActionsView editorTextActionsView,
      @NonNull TextView editorTextColorLabel, @NonNull LinearLayout editorTextColorParentView,
      @NonNull RecyclerView editorTextColorRecyclerView,
      @NonNull AutoSizeEditText editorTextInputText, @NonNull Space editorTextKeyboardSpace,
      @NonNull ConstraintLayout editorTextParentView, @NonNull TextView editorTextTypefaceLabel,
      @NonNull LinearLayout editorTextTypefaceParentView,
      @NonNull RecyclerView editorTextTypefaceRecyclerView) {
    this.rootView = rootView;
    this.bottomBarrier = bottomBarrier;
    this.editorTextActionsView = editorTextActionsView;
    this.editorTextColorLabel = editorTextColorLabel;
    this.editorTextColorParentView = editorTextColorParentView;
    this.editorTextColorRecyclerView = editorTextColorRecyclerView;
    this.editorTextInputText = editorTextInputText;
    this.editorTextKeyboardSpace = editorTextKeyboardSpace;
    this.editorTextParentView = editorTextParentView;
    this.editorTextTypefaceLabel = editorTextTypefaceLabel;
    this.editorTextTypefaceParentView = editorTextTypefaceParentView;
    this.editorTextTypefaceRecyclerView = editorTextTypefaceRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false and then adding manually keeps the binding's root
    // equal to the layout root even when attached. LayoutInflater would return parent if asked to
    // attach.
    View root = inflater.inflate(R.layout.fragment_editor_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorTextBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The barrier is looked up first, so when several views are missing the message names the
      // earliest in this order. For example, with both bottomBarrier and editorTextInputText
      // absent, only bottomBarrier is reported.
      id = R.id.bottomBarrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.editorTextActionsView;
      EditorTextActionsView editorTextActionsView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextActionsView == null) {
        break missingId;
      }

      id = R.id.editorTextColorLabel;
      TextView editorTextColorLabel = ViewBindings.findChildViewById(rootView, id);
      if (editorTextColorLabel == null) {
        break missingId;
      }

      id = R.id.editorTextColorParentView;
      LinearLayout editorTextColorParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextColorParentView == null) {
        break missingId;
      }

      id = R.id.editorTextColorRecyclerView;
      RecyclerView editorTextColorRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextColorRecyclerView == null) {
        break missingId;
      }

      id = R.id.editorTextInputText;
      // findChildViewById returns the view cast to the declared type through a generic. A view
      // with this id but of a different class fails with ClassCastException at this assignment,
      // not through the missing-id path.
      AutoSizeEditText editorTextInputText = ViewBindings.findChildViewById(rootView, id);
      if (editorTextInputText == null) {
        break missingId;
      }

      id = R.id.editorTextKeyboardSpace;
      Space editorTextKeyboardSpace = ViewBindings.findChildViewById(rootView, id);
      if (editorTextKeyboardSpace == null) {
        break missingId;
      }

      // Taken by cast because this view is the root, which the descendant-only lookup would not
      // find. The cast sits between lookups, so a non-ConstraintLayout root throws before the
      // typeface views are checked.
      ConstraintLayout editorTextParentView = (ConstraintLayout) rootView;

      id = R.id.editorTextTypefaceLabel;
      TextView editorTextTypefaceLabel = ViewBindings.findChildViewById(rootView, id);
      if (editorTextTypefaceLabel == null) {
        break missingId;
      }

      id = R.id.editorTextTypefaceParentView;
      LinearLayout editorTextTypefaceParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextTypefaceParentView == null) {
        break missingId;
      }

      id = R.id.editorTextTypefaceRecyclerView;
      RecyclerView editorTextTypefaceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextTypefaceRecyclerView == null) {
        break missingId;
      }

      return new FragmentEditorTextBinding((ConstraintLayout) rootView, bottomBarrier,
          editorTextActionsView, editorTextColorLabel, editorTextColorParentView,
          editorTextColorRecyclerView, editorTextInputText, editorTextKeyboardSpace,
          editorTextParentView, editorTextTypefaceLabel, editorTextTypefaceParentView,
          editorTextTypefaceRecyclerView);
    }
    // id names the first failed lookup. The NullPointerException carries its resource name, for
    // example one ending in id/editorTextTypefaceLabel when only that label is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
