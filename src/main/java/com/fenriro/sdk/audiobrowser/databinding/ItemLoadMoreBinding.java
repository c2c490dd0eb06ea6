/*
 * Binds item_load_more, a ConstraintLayout root with a TextView and a ThrobberView, to final typed
 * fields. Both inflate overloads end in bind, which looks up loadMore and then progressBar by id.
 * It constructs the binding only when both are present and otherwise throws a NullPointerException
 * with the missing id's name.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.core.ui.widget.ThrobberView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLoadMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView loadMore;

  /**
   * bind casts the view found under R.id.progressBar to ThrobberView and throws ClassCastException
   * for any other class.
   */
  @NonNull
  public final ThrobberView progressBar;

  private ItemLoadMoreBinding(@NonNull ConstraintLayout rootView, @NonNull TextView loadMore,
      @NonNull ThrobberView progressBar) {
    this.rootView = rootView;
    this.loadMore = loadMore;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLoadMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached. The addView below attaches it only when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_load_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLoadMoreBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress so the code after the labeled block can name a
    // missing view.
    int id;
    missingId: {
      id = R.id.loadMore;
      TextView loadMore = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadMore == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ThrobberView progressBar = (ThrobberView) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ItemLoadMoreBinding((ConstraintLayout) rootView, loadMore, progressBar);
    }
    // Gives a name of the form package:id/entry, for example one ending in :id/loadMore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
