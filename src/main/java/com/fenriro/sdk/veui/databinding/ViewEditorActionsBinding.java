/*
 * Binds the view_editor_actions layout. It holds eleven TitledImageView action buttons, two
 * TextView buttons, a left Guideline and a LinearLayout named iconsContainer. inflate attaches the
 * layout's content to the given parent and binds that parent as root, so getRoot returns the
 * caller's container. bind fetches all fifteen children by id in alphabetical order of their names
 * and builds the binding only once every one is found. The first missing view aborts with a
 * NullPointerException naming its resource.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;

import com.fenriro.sdk.core.ui.widget.TitledImageView;
import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewEditorActionsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Eleven fields share the TitledImageView type; the cast in bind throws ClassCastException if
   * the layout gives one of these ids to a different widget.
   */
  @NonNull
  public final TitledImageView editorAutoCutBtn;

  @NonNull
  public final TitledImageView editorBlurEffectsBtn;

  @NonNull
  public final TitledImageView editorCaptionsBtn;

  @NonNull
  public final TitledImageView editorInteractionsBtn;

  @NonNull
  public final TitledImageView editorLutsEffectsBtn;

  @NonNull
  public final TitledImageView editorMaskEffectsBtn;

  @NonNull
  public final TitledImageView editorMusicBtn;

  /**
   * editorNextButton and editorViewConfigBtn are typed as plain TextView, unlike the other action
   * buttons.
   */
  @NonNull
  public final TextView editorNextButton;

  @NonNull
  public final TitledImageView editorStickersBtn;

  @NonNull
  public final TitledImageView editorTextBtn;

  @NonNull
  public final TitledImageView editorTimeEffectsBtn;

  @NonNull
  public final TextView editorViewConfigBtn;

  @NonNull
  public final TitledImageView editorVisualEffectsBtn;

  /**
   * A ConstraintLayout Guideline, found through the same child lookup as the other views.
   */
  @NonNull
  public final Guideline guidelineLeft;

  /**
   * findChildViewById searches each child's whole subtree, so views nested inside this container
   * are still found by their own ids.
   */
  @NonNull
  public final LinearLayout iconsContainer;

  /**
   * Arguments must follow the field order. Many neighbouring parameters share a type, so swapping
   * two of them would still compile.
   */
  private ViewEditorActionsBinding(@NonNull View rootView,
      @NonNull TitledImageView editorAutoCutBtn,
      @NonNull TitledImageView editorBlurEffectsBtn,
      @NonNull TitledImageView editorCaptionsBtn,
      @NonNull TitledImageView editorInteractionsBtn,
      @NonNull TitledImageView editorLutsEffectsBtn,
      @NonNull TitledImageView editorMaskEffectsBtn,
      @NonNull TitledImageView editorMusicBtn,
      @NonNull TextView editorNextButton,
      @NonNull TitledImageView editorStickersBtn,
      @NonNull TitledImageView editorTextBtn,
      @NonNull TitledImageView editorTimeEffectsBtn,
      @NonNull TextView editorViewConfigBtn,
      @NonNull TitledImageView editorVisualEffectsBtn,
      @NonNull Guideline guidelineLeft,
      @NonNull LinearLayout iconsContainer) {
    this.rootView = rootView;
    this.editorAutoCutBtn = editorAutoCutBtn;
    this.editorBlurEffectsBtn = editorBlurEffectsBtn;
    this.editorCaptionsBtn = editorCaptionsBtn;
    this.editorInteractionsBtn = editorInteractionsBtn;
    this.editorLutsEffectsBtn = editorLutsEffectsBtn;
    this.editorMaskEffectsBtn = editorMaskEffectsBtn;
    this.editorMusicBtn = editorMusicBtn;
    this.editorNextButton = editorNextButton;
    this.editorStickersBtn = editorStickersBtn;
    this.editorTextBtn = editorTextBtn;
    this.editorTimeEffectsBtn = editorTimeEffectsBtn;
    this.editorViewConfigBtn = editorViewConfigBtn;
    this.editorVisualEffectsBtn = editorVisualEffectsBtn;
    this.guidelineLeft = guidelineLeft;
    this.iconsContainer = iconsContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorActionsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Required at run time because parent becomes the root; @NonNull alone is not enforced.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Content is added directly to parent; the returned view is parent itself and is not kept.
    inflater.inflate(R.layout.view_editor_actions, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewEditorActionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its resource name.
    int id;
    // Labelled block: each failed lookup breaks out with id still set, skipping the constructor
    // and reaching the throw below.
    missingId: {
      id = R.id.editorAutoCutBtn;
      TitledImageView editorAutoCutBtn =
          (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutBtn == null) {
        break missingId;
      }

      id = R.id.editorBlurEffectsBtn;
      TitledImageView editorBlurEffectsBtn =
          (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorBlurEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorCaptionsBtn;
      TitledImageView editorCaptionsBtn =
          (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorCaptionsBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionsBtn;
      TitledImageView editorInteractionsBtn =
          (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionsBtn == null) {
        break missingId;
      }

      id = R.id.editorLutsEffectsBtn;
      TitledImageView editorLutsEffectsBtn =
          (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorLutsEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorMaskEffectsBtn;
      TitledImageView editorMaskEffectsBtn =
          (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorMaskEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorMusicBtn;
      TitledImageView editorMusicBtn =
          (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorMusicBtn == null) {
        break missingId;
      }

      id = R.id.editorNextButton;
      TextView editorNextButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editorNextButton == null) {
        break missingId;
      }

      id = R.id.editorStickersBtn;
      TitledImageView editorStickersBtn =
          (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorStickersBtn == null) {
        break missingId;
      }

      id = R.id.editorTextBtn;
      TitledImageView editorTextBtn =
          (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorTextBtn == null) {
        break missingId;
      }

      id = R.id.editorTimeEffectsBtn;
      TitledImageView editorTimeEffectsBtn =
          (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorTimeEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorViewConfigBtn;
      TextView editorViewConfigBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editorViewConfigBtn == null) {
        break missingId;
      }

      id = R.id.editorVisualEffectsBtn;
      TitledImageView editorVisualEffectsBtn =
          (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (editorVisualEffectsBtn == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      Guideline guidelineLeft = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.iconsContainer;
      LinearLayout iconsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (iconsContainer == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeeded.
      return new ViewEditorActionsBinding(rootView, editorAutoCutBtn, editorBlurEffectsBtn,
          editorCaptionsBtn, editorInteractionsBtn, editorLutsEffectsBtn, editorMaskEffectsBtn,
          editorMusicBtn, editorNextButton, editorStickersBtn, editorTextBtn, editorTimeEffectsBtn,
          editorViewConfigBtn, editorVisualEffectsBtn, guidelineLeft, iconsContainer);
    }
    // getResourceName gives package:type/name, so a missing editorMusicBtn yields a message ending
    // in id/editorMusicBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
