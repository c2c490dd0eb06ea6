/*
 * Binds the view_actionable_effect layout, whose views are inflated straight into a container the
 * caller supplies instead of under a root of their own. inflate adds the layout's content to
 * parent and then binds parent, so getRoot returns that container. bind resolves the progress
 * indicator, download button, bordered image and title in that order. It throws a
 * NullPointerException naming the first id not found. There is no overload without a parent, since
 * the container is the root.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.fenriro.sdk.veui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewActionableEffectBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CircularProgressIndicator downloadingAnimationView;

  @NonNull
  public final ImageView effectDownloadBtn;

  @NonNull
  public final BorderedImageView effectImageView;

  @NonNull
  public final TextView effectTitleView;

  private ViewActionableEffectBinding(@NonNull View rootView,
      @NonNull CircularProgressIndicator downloadingAnimationView,
      @NonNull ImageView effectDownloadBtn, @NonNull BorderedImageView effectImageView,
      @NonNull TextView effectTitleView) {
    this.rootView = rootView;
    this.downloadingAnimationView = downloadingAnimationView;
    this.effectDownloadBtn = effectDownloadBtn;
    this.effectImageView = effectImageView;
    this.effectTitleView = effectTitleView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewActionableEffectBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because parent becomes the binding's root, and the @NonNull annotation
    // enforces nothing at run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's content to parent and returns parent, so the
    // result is ignored and parent itself is bound.
    inflater.inflate(R.layout.view_actionable_effect, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewActionableEffectBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its resource name.
    int id;
    missingId: {
      // Lookups run in field order; the first null decides which id the message reports, so later
      // missing views go unmentioned.
      id = R.id.downloadingAnimationView;
      CircularProgressIndicator downloadingAnimationView =
          (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (downloadingAnimationView == null) {
        break missingId;
      }

      id = R.id.effectDownloadBtn;
      ImageView effectDownloadBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (effectDownloadBtn == null) {
        break missingId;
      }

      id = R.id.effectImageView;
      BorderedImageView effectImageView =
          (BorderedImageView) ViewBindings.findChildViewById(rootView, id);
      if (effectImageView == null) {
        break missingId;
      }

      id = R.id.effectTitleView;
      TextView effectTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (effectTitleView == null) {
        break missingId;
      }

      // rootView is stored as given with no cast, so any View whose descendants carry these ids
      // can be bound.
      return new ViewActionableEffectBinding(rootView, downloadingAnimationView, effectDownloadBtn,
          effectImageView, effectTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
