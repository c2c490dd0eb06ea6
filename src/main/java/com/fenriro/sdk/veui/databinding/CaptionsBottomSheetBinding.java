/*
 * Binds the 27 views of captions_bottom_sheet to public fields, one per id plus the root. The
 * views include progress and status texts, five RecyclerViews, the action buttons and a
 * CaptionsStyleActionView. inflate creates the tree with LayoutInflater and hands its root to
 * bind. bind looks up each child in a fixed order, stops at the first one missing and throws, so a
 * binding exists only when every view is present. The root and the background field are the same
 * CustomFrameLayout instance.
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

import com.fenriro.sdk.core.ui.widget.CustomFrameLayout;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.captions.CaptionsStyleActionView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the file "captions_bottom_sheet.xml".
 */
public final class CaptionsBottomSheetBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot; bind requires it to be a CustomFrameLayout.
   */
  @NonNull
  private final CustomFrameLayout rootView;

  /**
   * Shares its object with rootView, since the layout's root carries this id and bind takes it
   * from the root directly.
   */
  @NonNull
  public final CustomFrameLayout background;

  /**
   * Typed as the Material CircularProgressIndicator, so the layout must declare that class or a
   * subclass under this id.
   */
  @NonNull
  public final CircularProgressIndicator captionProgress;

  @NonNull
  public final TextView captionProgressTV;

  /**
   * Five fields share the RecyclerView type, so the constructor's positional order matters:
   * swapping two of them in the call still compiles but binds the wrong lists.
   */
  @NonNull
  public final RecyclerView captionsLanguagesList;

  @NonNull
  public final RecyclerView captionsPreviewList;

  @NonNull
  public final RecyclerView captionsTextColorRecyclerView;

  @NonNull
  public final RecyclerView captionsTextTypefaceRecyclerView;

  @NonNull
  public final TextView checkYourConnectionTV;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView creatingCaptions;

  /**
   * divider, divider2, snackbarAnchor and view are plain Views; bind does not cast them, so any
   * view class with these ids is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final ImageView doneButton;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final TextView languageTV;

  @NonNull
  public final TextView noInternetConnectionTV;

  @NonNull
  public final TextView noSpeechRecognizedTV;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final View snackbarAnchor;

  @NonNull
  public final ImageView styleButton;

  /**
   * Project-defined view type; bind casts the found child to it, so the layout must declare this
   * class under this id.
   */
  @NonNull
  public final CaptionsStyleActionView textActionsView;

  @NonNull
  public final RecyclerView textStyleGroupList;

  @NonNull
  public final RecyclerView textStyleList;

  @NonNull
  public final TextView tryAgainButton;

  @NonNull
  public final View view;

  /**
   * Private, so an instance only comes from bind, after every argument has been found non-null.
   */
  private CaptionsBottomSheetBinding(@NonNull CustomFrameLayout rootView,
      @NonNull CustomFrameLayout background,
      @NonNull CircularProgressIndicator captionProgress, @NonNull TextView captionProgressTV,
      @NonNull RecyclerView captionsLanguagesList, @NonNull RecyclerView captionsPreviewList,
      @NonNull RecyclerView captionsTextColorRecyclerView,
      @NonNull RecyclerView captionsTextTypefaceRecyclerView,
      @NonNull TextView checkYourConnectionTV, @NonNull ImageView clearButton,
      @NonNull ImageView closeButton, @NonNull ConstraintLayout container,
      @NonNull TextView creatingCaptions, @NonNull View divider, @NonNull View divider2,
      @NonNull ImageView doneButton, @NonNull ImageView editButton, @NonNull TextView languageTV,
      @NonNull TextView noInternetConnectionTV, @NonNull TextView noSpeechRecognizedTV,
      @NonNull ImageView playButton, @NonNull View snackbarAnchor, @NonNull ImageView styleButton,
      @NonNull CaptionsStyleActionView textActionsView, @NonNull RecyclerView textStyleGroupList,
      @NonNull RecyclerView textStyleList, @NonNull TextView tryAgainButton, @NonNull View view) {
    this.rootView = rootView;
    this.background = background;
    this.captionProgress = captionProgress;
    this.captionProgressTV = captionProgressTV;
    this.captionsLanguagesList = captionsLanguagesList;
    this.captionsPreviewList = captionsPreviewList;
    this.captionsTextColorRecyclerView = captionsTextColorRecyclerView;
    this.captionsTextTypefaceRecyclerView = captionsTextTypefaceRecyclerView;
    this.checkYourConnectionTV = checkYourConnectionTV;
    this.clearButton = clearButton;
    this.closeButton = closeButton;
    this.container = container;
    this.creatingCaptions = creatingCaptions;
    this.divider = divider;
    this.divider2 = divider2;
    this.doneButton = doneButton;
    this.editButton = editButton;
    this.languageTV = languageTV;
    this.noInternetConnectionTV = noInternetConnectionTV;
    this.noSpeechRecognizedTV = noSpeechRecognizedTV;
    this.playButton = playButton;
    this.snackbarAnchor = snackbarAnchor;
    this.styleButton = styleButton;
    this.textActionsView = textActionsView;
    this.textStyleGroupList = textStyleGroupList;
    this.textStyleList = textStyleList;
    this.tryAgainButton = tryAgainButton;
    this.view = view;
  }

  @Override
  @NonNull
  public CustomFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptionsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so LayoutInflater returns the inflated root and not parent; parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.captions_bottom_sheet, parent, false);
    // The root is added by hand when asked, keeping the return value the layout root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below breaks out of this labeled block on null, skipping the return and leaving
    // id set to the id that was not found.
    missingId: {
      // Taken from the root itself because findChildViewById searches only descendants and would
      // never return the root.
      CustomFrameLayout background = (CustomFrameLayout) rootView;

      id = R.id.captionProgress;
      // Lookups run in the order of the fields; with both captionProgress and view absent, the
      // error names captionProgress.
      CircularProgressIndicator captionProgress =
          (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (captionProgress == null) {
        break missingId;
      }

      id = R.id.captionProgressTV;
      TextView captionProgressTV = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (captionProgressTV == null) {
        break missingId;
      }

      id = R.id.captionsLanguagesList;
      RecyclerView captionsLanguagesList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (captionsLanguagesList == null) {
        break missingId;
      }

      id = R.id.captionsPreviewList;
      RecyclerView captionsPreviewList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (captionsPreviewList == null) {
        break missingId;
      }

      id = R.id.captionsTextColorRecyclerView;
      RecyclerView captionsTextColorRecyclerView =
          (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (captionsTextColorRecyclerView == null) {
        break missingId;
      }

      id = R.id.captionsTextTypefaceRecyclerView;
      RecyclerView captionsTextTypefaceRecyclerView =
          (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (captionsTextTypefaceRecyclerView == null) {
        break missingId;
      }

      id = R.id.checkYourConnectionTV;
      TextView checkYourConnectionTV = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (checkYourConnectionTV == null) {
        break missingId;
      }

      id = R.id.clearButton;
      ImageView clearButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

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

      id = R.id.creatingCaptions;
      TextView creatingCaptions = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (creatingCaptions == null) {
        break missingId;
      }

      id = R.id.divider;
      // No cast is needed because the field type is View.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.doneButton;
      ImageView doneButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.editButton;
      ImageView editButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.languageTV;
      TextView languageTV = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (languageTV == null) {
        break missingId;
      }

      id = R.id.noInternetConnectionTV;
      TextView noInternetConnectionTV = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noInternetConnectionTV == null) {
        break missingId;
      }

      id = R.id.noSpeechRecognizedTV;
      TextView noSpeechRecognizedTV = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noSpeechRecognizedTV == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageView playButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.snackbarAnchor;
      View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      id = R.id.styleButton;
      ImageView styleButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (styleButton == null) {
        break missingId;
      }

      id = R.id.textActionsView;
      // The cast assumes the layout declares CaptionsStyleActionView here; another class throws
      // ClassCastException instead of the missing-view error.
      CaptionsStyleActionView textActionsView =
          (CaptionsStyleActionView) ViewBindings.findChildViewById(rootView, id);
      if (textActionsView == null) {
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

      id = R.id.tryAgainButton;
      TextView tryAgainButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      id = R.id.view;
      // Last required lookup; passing it means all 26 child views were found.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly; the root appears twice, as
      // rootView and as background.
      return new CaptionsBottomSheetBinding((CustomFrameLayout) rootView, background,
          captionProgress, captionProgressTV, captionsLanguagesList, captionsPreviewList,
          captionsTextColorRecyclerView, captionsTextTypefaceRecyclerView, checkYourConnectionTV,
          clearButton, closeButton, container, creatingCaptions, divider, divider2, doneButton,
          editButton, languageTV, noInternetConnectionTV, noSpeechRecognizedTV, playButton,
          snackbarAnchor, styleButton, textActionsView, textStyleGroupList, textStyleList,
          tryAgainButton, view);
    }
    // getResourceName turns the failing id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
