/*
 * Holds typed references to the views of the item_checkable_thumb layout: a FrameLayout root
 * containing a duration label and a bordered image. Inflating always goes through bind, which
 * finds each child by id before building the binding through its only constructor call. A missing
 * child stops bind with an exception naming that id, so a returned binding never holds a null
 * view.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.fenriro.sdk.veui.R;

public final class ItemCheckableThumbBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView thumbDurationView;

  @NonNull
  public final BorderedImageView thumbImageView;

  private ItemCheckableThumbBinding(@NonNull FrameLayout rootView,
      @NonNull TextView thumbDurationView, @NonNull BorderedImageView thumbImageView) {
    this.rootView = rootView;
    this.thumbDurationView = thumbDurationView;
    this.thumbImageView = thumbImageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCheckableThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCheckableThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root directly. Attaching is left to addView below, which
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_checkable_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCheckableThumbBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported.
    int id;
    // Lookups run in field order: duration first, then image. If both views are absent, only
    // thumbDurationView is reported, because the block is left at the first miss.
    missingId: {
      id = R.id.thumbDurationView;
      TextView thumbDurationView = rootView.findViewById(id);
      if (thumbDurationView == null) {
        break missingId;
      }

      id = R.id.thumbImageView;
      BorderedImageView thumbImageView = rootView.findViewById(id);
      if (thumbImageView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout and throws ClassCastException otherwise.
      return new ItemCheckableThumbBinding((FrameLayout) rootView, thumbDurationView,
          thumbImageView);
    }
    // getResourceName turns the numeric id into its full resource name for a readable message. It
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
