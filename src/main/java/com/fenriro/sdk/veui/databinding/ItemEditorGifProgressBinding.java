/*
 * Wraps the item_editor_gif_progress layout, whose FrameLayout root is the only view the binding
 * exposes. Both inflate overloads hand the new root to bind, which checks it and calls the private
 * constructor.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class ItemEditorGifProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ItemEditorGifProgressBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditorGifProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEditorGifProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below, so a true value needs a non-null parent.
    View root = inflater.inflate(R.layout.item_editor_gif_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditorGifProgressBinding bind(@NonNull View rootView) {
    // No id lookup runs here, and casting null never throws. Without this check, a null root would
    // yield a binding that holds null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A layout root of any type other than FrameLayout makes this cast throw ClassCastException.
    return new ItemEditorGifProgressBinding((FrameLayout) rootView);
  }
}
