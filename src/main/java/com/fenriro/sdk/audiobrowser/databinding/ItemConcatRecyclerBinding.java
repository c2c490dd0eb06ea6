/*
 * Binds item_concat_recycler, whose root view is itself a RecyclerView, so getRoot and
 * concatRecycler both return that one object. bind performs no id lookup; it only checks for null
 * and casts.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBinding;

public final class ItemConcatRecyclerBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * Same instance as rootView, not a child found by id.
   */
  @NonNull
  public final RecyclerView concatRecycler;

  private ItemConcatRecyclerBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView concatRecycler) {
    this.rootView = rootView;
    this.concatRecycler = concatRecycler;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConcatRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConcatRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_concat_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConcatRecyclerBinding bind(@NonNull View rootView) {
    // Without this check, casting null would succeed and the binding would hold null fields; the
    // check turns that into an immediate NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is any view other than a RecyclerView.
    RecyclerView concatRecycler = (RecyclerView) rootView;

    return new ItemConcatRecyclerBinding((RecyclerView) rootView, concatRecycler);
  }
}
