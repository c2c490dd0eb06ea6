/*
 * Holds typed references to the views of the fragment_editor_interaction_on_video layout under a
 * ConstraintLayout root: cancel and done text views, a ViewPager, a fade image, a container frame
 * and a RecyclerView. The inflate overloads create the tree and hand its root to bind. bind looks
 * up each required child in turn and either returns a fully populated binding or throws, naming
 * the first id it could not find. Every field is final and set once in the private constructor, so
 * a binding keeps referring to the tree it was built from.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.fenriro.sdk.veui.R;

public final class FragmentEditorInteractionOnVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView editorInteractionCancelBtn;

  @NonNull
  public final TextView editorInteractionDoneBtn;

  @NonNull
  public final ViewPager editorInteractionDrawableViewPager;

  @NonNull
  public final ImageView editorInteractionFadeView;

  @NonNull
  public final FrameLayout editorInteractionViewContainer;

  @NonNull
  public final ConstraintLayout editorRootView;

  @NonNull
  public final RecyclerView interactionInterestRecyclerView;

  private FragmentEditorInteractionOnVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView editorInteractionCancelBtn, @NonNull TextView editorInteractionDoneBtn,
      @NonNull ViewPager editorInteractionDrawableViewPager,
      @NonNull ImageView editorInteractionFadeView,
      @NonNull FrameLayout editorInteractionViewContainer, @NonNull ConstraintLayout editorRootView,
      @NonNull RecyclerView interactionInterestRecyclerView) {
    this.rootView = rootView;
    this.editorInteractionCancelBtn = editorInteractionCancelBtn;
    this.editorInteractionDoneBtn = editorInteractionDoneBtn;
    this.editorInteractionDrawableViewPager = editorInteractionDrawableViewPager;
    this.editorInteractionFadeView = editorInteractionFadeView;
    this.editorInteractionViewContainer = editorInteractionViewContainer;
    this.editorRootView = editorRootView;
    this.interactionInterestRecyclerView = interactionInterestRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorInteractionOnVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params derived from a container and stays detached
    // until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorInteractionOnVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by the addView below rather than by the inflater, so bind always receives
    // the layout root. LayoutInflater would return the parent instead if asked to attach.
    View root = inflater.inflate(R.layout.fragment_editor_interaction_on_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorInteractionOnVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first miss. For example, if the cancel button
      // is found but the done button is not, id still holds R.id.editorInteractionDoneBtn when the
      // block is left, so the message names that view.
      id = R.id.editorInteractionCancelBtn;
      TextView editorInteractionCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionCancelBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionDoneBtn;
      TextView editorInteractionDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionDoneBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionDrawableViewPager;
      ViewPager editorInteractionDrawableViewPager = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionDrawableViewPager == null) {
        break missingId;
      }

      id = R.id.editorInteractionFadeView;
      ImageView editorInteractionFadeView = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionFadeView == null) {
        break missingId;
      }

      id = R.id.editorInteractionViewContainer;
      FrameLayout editorInteractionViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionViewContainer == null) {
        break missingId;
      }

      // This field is the root itself, which findChildViewById would not match because it searches
      // only descendants. The root is cast instead, and a root that is not a ConstraintLayout
      // fails here with ClassCastException.
      ConstraintLayout editorRootView = (ConstraintLayout) rootView;

      id = R.id.interactionInterestRecyclerView;
      RecyclerView interactionInterestRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (interactionInterestRecyclerView == null) {
        break missingId;
      }

      return new FragmentEditorInteractionOnVideoBinding((ConstraintLayout) rootView,
          editorInteractionCancelBtn, editorInteractionDoneBtn, editorInteractionDrawableViewPager,
          editorInteractionFadeView, editorInteractionViewContainer, editorRootView,
          interactionInterestRecyclerView);
    }
    // Reached only through a break, so id is always the one whose lookup returned null.
    // getResourceName turns it into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
