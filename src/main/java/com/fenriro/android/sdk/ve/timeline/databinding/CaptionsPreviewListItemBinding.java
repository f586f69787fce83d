package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import resources.LayoutIds;

/**
 * The layout is a single TextView, so rootView and previewText are the same object.
 */
public final class CaptionsPreviewListItemBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView previewText;

  public CaptionsPreviewListItemBinding(@NonNull TextView rootView, @NonNull TextView previewText) {
    this.rootView = rootView;
    this.previewText = previewText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsPreviewListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.captions_preview_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsPreviewListItemBinding bind(@NonNull View rootView) {
    // Checked explicitly despite @NonNull. Casting null would not fail and would produce a binding
    // with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the root is any other view type.
    TextView previewText = (TextView) rootView;

    return new CaptionsPreviewListItemBinding((TextView) rootView, previewText);
  }
}
