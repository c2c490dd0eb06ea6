/*
 * Binds the four child views of captions_editing_bottom_sheet to typed fields: two image buttons,
 * a divider and the caption list. inflate creates the view tree, and bind resolves each child by
 * id in field order. When all four are present, bind returns an immutable binding. On the first
 * child it cannot find, bind throws with that id's resource name.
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

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the file "captions_editing_bottom_sheet.xml".
 */
public final class CaptionsEditingBottomSheetBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot and cast to ConstraintLayout in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeEditing;

  /**
   * A plain View, so bind accepts any view class under this id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView listOfCaptions;

  @NonNull
  public final ImageView saveChanges;

  private CaptionsEditingBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeEditing, @NonNull View divider,
      @NonNull RecyclerView listOfCaptions, @NonNull ImageView saveChanges) {
    this.rootView = rootView;
    this.closeEditing = closeEditing;
    this.divider = divider;
    this.listOfCaptions = listOfCaptions;
    this.saveChanges = saveChanges;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsEditingBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptionsEditingBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root even when a parent
    // is given.
    View root = inflater.inflate(R.layout.captions_editing_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsEditingBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks out with id set to the missing resource.
    missingId: {
      id = R.id.closeEditing;
      // findChildViewById searches only descendants of rootView, so an id on the root itself would
      // not be found.
      ImageView closeEditing = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeEditing == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.listOfCaptions;
      RecyclerView listOfCaptions = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listOfCaptions == null) {
        break missingId;
      }

      id = R.id.saveChanges;
      ImageView saveChanges = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (saveChanges == null) {
        break missingId;
      }

      // The root is cast only here, after all four lookups succeed; a root of another type fails
      // with ClassCastException.
      return new CaptionsEditingBottomSheetBinding((ConstraintLayout) rootView, closeEditing,
          divider, listOfCaptions, saveChanges);
    }
    // Builds the message from the full name of the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
