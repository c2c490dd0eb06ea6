/*
 * Holds typed references to the views of the text_style_bottom_sheet layout, so callers reach them
 * without repeated lookups. Either inflate overload builds the view tree and hands its root to
 * bind. bind resolves each required child by id, then calls the private constructor; a caller with
 * an already inflated tree may call bind directly. The root is a CustomFrameLayout and is exposed
 * twice, by getRoot() and by the background field, which hold the same object.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.core.ui.widget.CustomFrameLayout;
import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextStyleBottomSheetBinding implements ViewBinding {
  @NonNull
  private final CustomFrameLayout rootView;

  /**
   * Same object as rootView: bind assigns it by casting the root, not by a separate id lookup.
   */
  @NonNull
  public final CustomFrameLayout background;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView doneButton;

  @NonNull
  public final RecyclerView textStyleGroupList;

  @NonNull
  public final RecyclerView textStyleList;

  @NonNull
  public final View view;

  private TextStyleBottomSheetBinding(@NonNull CustomFrameLayout rootView,
      @NonNull CustomFrameLayout background, @NonNull ImageView closeButton,
      @NonNull ConstraintLayout container, @NonNull ImageView doneButton,
      @NonNull RecyclerView textStyleGroupList, @NonNull RecyclerView textStyleList,
      @NonNull View view) {
    this.rootView = rootView;
    this.background = background;
    this.closeButton = closeButton;
    this.container = container;
    this.doneButton = doneButton;
    this.textStyleGroupList = textStyleGroupList;
    this.textStyleList = textStyleList;
    this.view = view;
  }

  @Override
  @NonNull
  public CustomFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextStyleBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's layout_ attributes produce no
    // LayoutParams until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextStyleBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching LayoutParams. Attaching happens below
    // through addView and only when asked, so the view is added at most once; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.text_style_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextStyleBottomSheetBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its resource name.
    int id;
    missingId: {
      // findChildViewById searches the root's children and their subtrees, never the root itself,
      // so the root is taken by cast. A root that isn't a CustomFrameLayout throws
      // ClassCastException here, before any lookup runs.
      CustomFrameLayout background = (CustomFrameLayout) rootView;

      id = R.id.closeButton;
      ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.doneButton;
      ImageView doneButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.textStyleGroupList;
      RecyclerView textStyleGroupList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (textStyleGroupList == null) {
        break missingId;
      }

      id = R.id.textStyleList;
      RecyclerView textStyleList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (textStyleList == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new TextStyleBottomSheetBinding((CustomFrameLayout) rootView, background, closeButton,
          container, doneButton, textStyleGroupList, textStyleList, view);
    }
    // id still holds the last id tried, the one whose lookup came back null. For example, a
    // missing doneButton yields a message ending in id/doneButton, because getResourceName returns
    // package:type/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
