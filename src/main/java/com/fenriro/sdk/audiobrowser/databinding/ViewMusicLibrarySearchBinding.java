/*
 * Binds the view_music_library_search layout by inflating it into a container the caller supplies
 * instead of giving it a root of its own. inflate adds the layout's content directly to parent and
 * then binds against parent, so after inflate getRoot returns that container. bind finds the
 * cancel text, the search EditText and the delete image by id, and throws naming the first one
 * that is absent.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewMusicLibrarySearchBinding implements ViewBinding {
  /**
   * Typed as a plain View because it is whatever container the content was bound in, not a view
   * declared by this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView editorSearchCancelButton;

  @NonNull
  public final EditText editorSearchTextView;

  @NonNull
  public final AppCompatImageView searchDeleteButton;

  private ViewMusicLibrarySearchBinding(@NonNull View rootView,
      @NonNull TextView editorSearchCancelButton, @NonNull EditText editorSearchTextView,
      @NonNull AppCompatImageView searchDeleteButton) {
    this.rootView = rootView;
    this.editorSearchCancelButton = editorSearchCancelButton;
    this.editorSearchTextView = editorSearchTextView;
    this.searchDeleteButton = searchDeleteButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMusicLibrarySearchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly despite the annotation: a null parent throws NullPointerException with
    // the message parent before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // A non-null root makes LayoutInflater attach the inflated views to parent; the returned view
    // is discarded because parent is what bind must search.
    inflater.inflate(R.layout.view_music_library_search, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewMusicLibrarySearchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on the first miss, id names the missing view.
    int id;
    missingId: {
      id = R.id.editorSearchCancelButton;
      TextView editorSearchCancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editorSearchCancelButton == null) {
        break missingId;
      }

      id = R.id.editorSearchTextView;
      EditText editorSearchTextView = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editorSearchTextView == null) {
        break missingId;
      }

      id = R.id.searchDeleteButton;
      AppCompatImageView searchDeleteButton =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (searchDeleteButton == null) {
        break missingId;
      }

      return new ViewMusicLibrarySearchBinding(rootView, editorSearchCancelButton,
          editorSearchTextView, searchDeleteButton);
    }
    // getResourceName converts the failing int id to its resource name so the exception says which
    // child the container lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
