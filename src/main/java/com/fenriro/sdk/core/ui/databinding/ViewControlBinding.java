/*
 * Gives typed access to the four child views of the view_control layout. inflate adds the layout's
 * views straight into the given parent and then binds against that parent, so getRoot returns the
 * parent itself rather than a separate top view. bind resolves each view by id in a fixed order,
 * and either builds the binding with all four views or throws naming the first id it could not
 * find.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.ui.R;
import com.fenriro.sdk.core.ui.widget.PermanentImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewControlBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final PermanentImageView titledImageImage;

  @NonNull
  public final TextView titledImageText;

  @NonNull
  public final LinearLayout titledImageTextContainer;

  @NonNull
  public final TextView titledImageTextSubtitle;

  private ViewControlBinding(@NonNull View rootView, @NonNull PermanentImageView titledImageImage,
      @NonNull TextView titledImageText, @NonNull LinearLayout titledImageTextContainer,
      @NonNull TextView titledImageTextSubtitle) {
    this.rootView = rootView;
    this.titledImageImage = titledImageImage;
    this.titledImageText = titledImageText;
    this.titledImageTextContainer = titledImageTextContainer;
    this.titledImageTextSubtitle = titledImageTextSubtitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewControlBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check runs before inflating, so a null parent fails with a named exception and nothing
    // is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_control, parent);
    // Binding uses parent, not an inflated view, because the two-argument inflate with a non-null
    // parent attaches the layout's views to it; the lookups then search parent's descendants.
    return bind(parent);
  }

  @NonNull
  public static ViewControlBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Lookups stop at the first missing view: for example, if titledImageText is absent, the break
    // leaves id at R.id.titledImageText, the later views are not searched, and that name goes into
    // the exception.
    missingId: {
      id = R.id.titledImageImage;
      PermanentImageView titledImageImage = ViewBindings.findChildViewById(rootView, id);
      if (titledImageImage == null) {
        break missingId;
      }

      id = R.id.titledImageText;
      TextView titledImageText = ViewBindings.findChildViewById(rootView, id);
      if (titledImageText == null) {
        break missingId;
      }

      id = R.id.titledImageTextContainer;
      LinearLayout titledImageTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (titledImageTextContainer == null) {
        break missingId;
      }

      id = R.id.titledImageTextSubtitle;
      TextView titledImageTextSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (titledImageTextSubtitle == null) {
        break missingId;
      }

      // Reached only when all four lookups found their view.
      return new ViewControlBinding(rootView, titledImageImage, titledImageText,
          titledImageTextContainer, titledImageTextSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
