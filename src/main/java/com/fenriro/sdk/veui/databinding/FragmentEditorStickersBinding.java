/*
 * Binds the fragment_editor_stickers layout: a LinearLayout root containing a search view, a
 * content frame, a RecyclerView, an empty-result text and an included no-connection layout. bind
 * resolves each child in declaration order and wraps the included layout with
 * ViewNoConnectionBinding.bind. It then passes everything to the private constructor. The inflate
 * overloads only create the tree first and then delegate to bind. The nested binding, not the raw
 * included view, is what the matching field stores.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.EditorSearchView;
import com.fenriro.sdk.veui.R;

public final class FragmentEditorStickersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout editorStickersContentParentView;

  /**
   * Holds the nested binding built from the included view rather than the view itself.
   */
  @NonNull
  public final ViewNoConnectionBinding editorStickersNoConnection;

  @NonNull
  public final TextView editorStickersNoStickers;

  @NonNull
  public final RecyclerView editorStickersRv;

  @NonNull
  public final EditorSearchView editorStickersSearch;

  /**
   * Same object as the private rootView; both this field and getRoot return the root LinearLayout.
   */
  @NonNull
  public final LinearLayout stickersParentView;

  private FragmentEditorStickersBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout editorStickersContentParentView,
      @NonNull ViewNoConnectionBinding editorStickersNoConnection,
      @NonNull TextView editorStickersNoStickers, @NonNull RecyclerView editorStickersRv,
      @NonNull EditorSearchView editorStickersSearch, @NonNull LinearLayout stickersParentView) {
    this.rootView = rootView;
    this.editorStickersContentParentView = editorStickersContentParentView;
    this.editorStickersNoConnection = editorStickersNoConnection;
    this.editorStickersNoStickers = editorStickersNoStickers;
    this.editorStickersRv = editorStickersRv;
    this.editorStickersSearch = editorStickersSearch;
    this.stickersParentView = stickersParentView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorStickersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorStickersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // bind receives the inflated layout root, not parent, because the inflater is told not to
    // attach. With attachToParent true, a null parent would fail at addView.
    View root = inflater.inflate(R.layout.fragment_editor_stickers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorStickersBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.editorStickersContentParentView;
      FrameLayout editorStickersContentParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersContentParentView == null) {
        break missingId;
      }

      id = R.id.editorStickersNoConnection;
      // Fetched as a plain View because this class only checks that it exists and then passes it
      // to ViewNoConnectionBinding.bind.
      View editorStickersNoConnection = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersNoConnection == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups. It is therefore called even when a
      // later view such as editorStickersRv turns out to be missing and the whole bind then
      // throws.
      ViewNoConnectionBinding binding_editorStickersNoConnection = ViewNoConnectionBinding.bind(editorStickersNoConnection);

      id = R.id.editorStickersNoStickers;
      TextView editorStickersNoStickers = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersNoStickers == null) {
        break missingId;
      }

      id = R.id.editorStickersRv;
      RecyclerView editorStickersRv = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersRv == null) {
        break missingId;
      }

      id = R.id.editorStickersSearch;
      EditorSearchView editorStickersSearch = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersSearch == null) {
        break missingId;
      }

      // No lookup is used for the root because findChildViewById searches only descendants. The
      // cast fails with ClassCastException if the root is not a LinearLayout.
      LinearLayout stickersParentView = (LinearLayout) rootView;

      return new FragmentEditorStickersBinding((LinearLayout) rootView,
          editorStickersContentParentView, binding_editorStickersNoConnection,
          editorStickersNoStickers, editorStickersRv, editorStickersSearch, stickersParentView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
