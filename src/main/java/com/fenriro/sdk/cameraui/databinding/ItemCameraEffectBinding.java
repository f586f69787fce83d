/*
 * Wraps the item_camera_effect layout, whose root is itself a CheckableArEffectView, so there are
 * no child lookups: bind checks for null and casts. Both inflate forms end in bind, and getRoot
 * returns that single view.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.CheckableArEffectView;

public final class ItemCameraEffectBinding implements ViewBinding {
  @NonNull
  private final CheckableArEffectView rootView;

  private ItemCameraEffectBinding(@NonNull CheckableArEffectView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CheckableArEffectView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_camera_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraEffectBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this check stops a null root from being stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws ClassCastException here.
    return new ItemCameraEffectBinding((CheckableArEffectView) rootView);
  }
}
