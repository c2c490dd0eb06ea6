/*
 * Gives typed access to the fragment_editor_v2 layout: the root ConstraintLayout plus twenty-five
 * public view fields. Both inflate overloads inflate that layout without attaching it, add the
 * root to a parent by hand if asked, and pass it to bind. bind can also be called directly on a
 * root inflated elsewhere. bind looks up twenty-four views by id in a fixed order and takes
 * videoEditingParentView as the root itself. It calls the private constructor only when every
 * lookup succeeded, so each field of a returned binding is non-null; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.core.ui.widget.AutoSizeEditText;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.editing.TimelineContainerV2View;
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2TextActionsView;
import com.fenriro.sdk.veui.ui.widget.BoardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentEditorV2Binding implements ViewBinding {
  /**
   * The inflated layout root, kept private and exposed only through getRoot;
   * videoEditingParentView holds this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final Group baseEditTextGroup;

  @NonNull
  public final RecyclerView captionsRecyclerView;

  @NonNull
  public final TextView doneButton;

  /**
   * Typed as plain View because bind does no cast for this id, so any widget class with that id is
   * accepted.
   */
  @NonNull
  public final View editTextBackground;

  @NonNull
  public final NestedScrollView editTextContainer;

  @NonNull
  public final Group editTextGroup;

  @NonNull
  public final AutoSizeEditText editTextView;

  @NonNull
  public final TextView editorNextButton;

  @NonNull
  public final VideoEditorV2TextActionsView editorTextActionsView;

  @NonNull
  public final TimelineContainerV2View editorTimelineView;

  @NonNull
  public final ImageButton effectsBack;

  @NonNull
  public final RecyclerView effectsRecyclerView;

  @NonNull
  public final RecyclerView musicActionsRecyclerView;

  @NonNull
  public final AppCompatImageButton playButton;

  @NonNull
  public final AppCompatImageButton previewButton;

  @NonNull
  public final RecyclerView stickersRecyclerView;

  @NonNull
  public final RecyclerView textColorsRecyclerView;

  @NonNull
  public final RecyclerView textEffectsRecyclerView;

  @NonNull
  public final RecyclerView textTypefacesRecyclerView;

  @NonNull
  public final BoardView timelineEffectsBoardView;

  @NonNull
  public final RecyclerView trimmerActionsRecyclerView;

  /**
   * Not found by id: bind assigns the root view here, so this is the same instance that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout videoEditingParentView;

  @NonNull
  public final SurfaceView videoSurfaceView;

  @NonNull
  public final AppCompatImageButton voiceRecordButton;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor itself only stores them.
   */
  private FragmentEditorV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull Group baseEditTextGroup,
      @NonNull RecyclerView captionsRecyclerView, @NonNull TextView doneButton,
      @NonNull View editTextBackground, @NonNull NestedScrollView editTextContainer,
      @NonNull Group editTextGroup, @NonNull AutoSizeEditText editTextView,
      @NonNull TextView editorNextButton,
      @NonNull VideoEditorV2TextActionsView editorTextActionsView,
      @NonNull TimelineContainerV2View editorTimelineView, @NonNull ImageButton effectsBack,
      @NonNull RecyclerView effectsRecyclerView, @NonNull RecyclerView musicActionsRecyclerView,
      @NonNull AppCompatImageButton playButton, @NonNull AppCompatImageButton previewButton,
      @NonNull RecyclerView stickersRecyclerView, @NonNull RecyclerView textColorsRecyclerView,
      @NonNull RecyclerView textEffectsRecyclerView,
      @NonNull RecyclerView textTypefacesRecyclerView,
      @NonNull BoardView timelineEffectsBoardView,
      @NonNull RecyclerView trimmerActionsRecyclerView,
      @NonNull ConstraintLayout videoEditingParentView, @NonNull SurfaceView videoSurfaceView,
      @NonNull AppCompatImageButton voiceRecordButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.baseEditTextGroup = baseEditTextGroup;
    this.captionsRecyclerView = captionsRecyclerView;
    this.doneButton = doneButton;
    this.editTextBackground = editTextBackground;
    this.editTextContainer = editTextContainer;
    this.editTextGroup = editTextGroup;
    this.editTextView = editTextView;
    this.editorNextButton = editorNextButton;
    this.editorTextActionsView = editorTextActionsView;
    this.editorTimelineView = editorTimelineView;
    this.effectsBack = effectsBack;
    this.effectsRecyclerView = effectsRecyclerView;
    this.musicActionsRecyclerView = musicActionsRecyclerView;
    this.playButton = playButton;
    this.previewButton = previewButton;
    this.stickersRecyclerView = stickersRecyclerView;
    this.textColorsRecyclerView = textColorsRecyclerView;
    this.textEffectsRecyclerView = textEffectsRecyclerView;
    this.textTypefacesRecyclerView = textTypefacesRecyclerView;
    this.timelineEffectsBoardView = timelineEffectsBoardView;
    this.trimmerActionsRecyclerView = trimmerActionsRecyclerView;
    this.videoEditingParentView = videoEditingParentView;
    this.videoSurfaceView = videoSurfaceView;
    this.voiceRecordButton = voiceRecordButton;
  }

  /**
   * Returns the root already narrowed to ConstraintLayout by bind, for callers that need the whole
   * layout rather than one child.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attachment, so the root's layout_* attributes get no parent
   * to apply to and the caller must add the root itself.
   */
  @NonNull
  public static FragmentEditorV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so LayoutInflater returns the layout root rather than
    // parent, and parent only supplies layout params; attaching happens by hand below so that bind
    // receives the root.
    View root = inflater.inflate(R.layout.fragment_editor_v2, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true; a null parent then throws NullPointerException
      // here, so attaching needs a non-null parent.
      parent.addView(root);
    }
    // Every required view is checked in bind, so a layout lacking one fails at inflation time
    // rather than at first use of the field.
    return bind(root);
  }

  /**
   * Does no inflation: it accepts any view tree whose root is a ConstraintLayout and that contains
   * all the ids looked up below.
   */
  @NonNull
  public static FragmentEditorV2Binding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // A failed lookup leaves the labeled block with a single break and falls through to the throw
    // after it; the only normal exit is the return at the end of the block.
    missingId: {
      id = R.id.backButton;
      // Casts are not checked against the layout, so a view with the right id but another class
      // throws ClassCastException instead of reaching the null check.
      AppCompatImageView backButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.baseEditTextGroup;
      Group baseEditTextGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (baseEditTextGroup == null) {
        break missingId;
      }

      id = R.id.captionsRecyclerView;
      RecyclerView captionsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (captionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.doneButton;
      TextView doneButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.editTextBackground;
      // No cast here, matching the plain View field.
      View editTextBackground = ViewBindings.findChildViewById(rootView, id);
      if (editTextBackground == null) {
        break missingId;
      }

      id = R.id.editTextContainer;
      NestedScrollView editTextContainer = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (editTextContainer == null) {
        break missingId;
      }

      id = R.id.editTextGroup;
      Group editTextGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (editTextGroup == null) {
        break missingId;
      }

      id = R.id.editTextView;
      AutoSizeEditText editTextView = (AutoSizeEditText) ViewBindings.findChildViewById(rootView, id);
      if (editTextView == null) {
        break missingId;
      }

      id = R.id.editorNextButton;
      TextView editorNextButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editorNextButton == null) {
        break missingId;
      }

      id = R.id.editorTextActionsView;
      VideoEditorV2TextActionsView editorTextActionsView = (VideoEditorV2TextActionsView) ViewBindings.findChildViewById(rootView, id);
      if (editorTextActionsView == null) {
        break missingId;
      }

      id = R.id.editorTimelineView;
      TimelineContainerV2View editorTimelineView = (TimelineContainerV2View) ViewBindings.findChildViewById(rootView, id);
      if (editorTimelineView == null) {
        break missingId;
      }

      id = R.id.effectsBack;
      ImageButton effectsBack = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (effectsBack == null) {
        break missingId;
      }

      id = R.id.effectsRecyclerView;
      RecyclerView effectsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (effectsRecyclerView == null) {
        break missingId;
      }

      id = R.id.musicActionsRecyclerView;
      RecyclerView musicActionsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (musicActionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.playButton;
      AppCompatImageButton playButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.previewButton;
      AppCompatImageButton previewButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (previewButton == null) {
        break missingId;
      }

      id = R.id.stickersRecyclerView;
      RecyclerView stickersRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (stickersRecyclerView == null) {
        break missingId;
      }

      id = R.id.textColorsRecyclerView;
      RecyclerView textColorsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (textColorsRecyclerView == null) {
        break missingId;
      }

      id = R.id.textEffectsRecyclerView;
      RecyclerView textEffectsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (textEffectsRecyclerView == null) {
        break missingId;
      }

      id = R.id.textTypefacesRecyclerView;
      RecyclerView textTypefacesRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (textTypefacesRecyclerView == null) {
        break missingId;
      }

      id = R.id.timelineEffectsBoardView;
      BoardView timelineEffectsBoardView = (BoardView) ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectsBoardView == null) {
        break missingId;
      }

      id = R.id.trimmerActionsRecyclerView;
      RecyclerView trimmerActionsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (trimmerActionsRecyclerView == null) {
        break missingId;
      }

      // This field is the root itself, taken without an id lookup. The cast runs before the last
      // two lookups, so a root that is not a ConstraintLayout fails with ClassCastException even
      // when every view exists.
      ConstraintLayout videoEditingParentView = (ConstraintLayout) rootView;

      id = R.id.videoSurfaceView;
      SurfaceView videoSurfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (videoSurfaceView == null) {
        break missingId;
      }

      id = R.id.voiceRecordButton;
      AppCompatImageButton voiceRecordButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (voiceRecordButton == null) {
        break missingId;
      }

      // Reached only after all twenty-four lookups returned non-null. The root is cast again for
      // the rootView argument, so rootView and videoEditingParentView refer to one object.
      return new FragmentEditorV2Binding((ConstraintLayout) rootView, backButton, baseEditTextGroup,
          captionsRecyclerView, doneButton, editTextBackground, editTextContainer, editTextGroup,
          editTextView, editorNextButton, editorTextActionsView, editorTimelineView, effectsBack,
          effectsRecyclerView, musicActionsRecyclerView, playButton, previewButton,
          stickersRecyclerView, textColorsRecyclerView, textEffectsRecyclerView,
          textTypefacesRecyclerView, timelineEffectsBoardView, trimmerActionsRecyclerView,
          videoEditingParentView, videoSurfaceView, voiceRecordButton);
    }
    // Example: if every lookup through previewButton succeeds but stickersRecyclerView is absent,
    // id still equals R.id.stickersRecyclerView. getResourceName turns it into a
    // package:type/entry name ending in ":id/stickersRecyclerView", which becomes part of the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps the @NonNull return promise: a caller gets either a fully populated
    // binding or an exception, never a partial binding or null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
