/*
 * Binds the item_simple_gallery_thumb layout: a ConstraintLayout root holding a ThrobberView and a
 * CheckableThumbView. inflate builds the item and passes its root to bind, which finds both
 * children by id and hands them to the private constructor. If either is missing, bind throws
 * naming it. The root is not exposed as a separate field, only through getRoot().
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.CheckableThumbView;
import com.fenriro.sdk.core.ui.widget.ThrobberView;

public final class ItemSimpleGalleryThumbBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field name matches the layout id R.id.checkableThumbTrobber that bind searches for,
   * spelling included.
   */
  @NonNull
  public final ThrobberView checkableThumbTrobber;

  @NonNull
  public final CheckableThumbView checkableThumbView;

  private ItemSimpleGalleryThumbBinding(@NonNull ConstraintLayout rootView,
      @NonNull ThrobberView checkableThumbTrobber,
      @NonNull CheckableThumbView checkableThumbView) {
    this.rootView = rootView;
    this.checkableThumbTrobber = checkableThumbTrobber;
    this.checkableThumbView = checkableThumbView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSimpleGalleryThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSimpleGalleryThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params; attaching is done below by addView and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_simple_gallery_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSimpleGalleryThumbBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The throbber is looked up before the thumb, so an item lacking both reports
    // checkableThumbTrobber.
    missingId: {
      id = R.id.checkableThumbTrobber;
      ThrobberView checkableThumbTrobber = rootView.findViewById(id);
      if (checkableThumbTrobber == null) {
        break missingId;
      }

      id = R.id.checkableThumbView;
      CheckableThumbView checkableThumbView = rootView.findViewById(id);
      if (checkableThumbView == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups succeed, so a wrong root type throws
      // ClassCastException rather than the missing-view error.
      return new ItemSimpleGalleryThumbBinding((ConstraintLayout) rootView, checkableThumbTrobber,
          checkableThumbView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child ends in a NullPointerException whose message carries the id's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
