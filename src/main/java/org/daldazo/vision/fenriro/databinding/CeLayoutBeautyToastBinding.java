/*
 * Wraps an already inflated toast-parent view as a ViewBinding. bind is the only way to create
 * one, and getRoot returns that same view.
 */
package org.daldazo.vision.fenriro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The toast parent of ce_layout_beauty_toast, bound from a view already inflated.
 */
public final class CeLayoutBeautyToastBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private CeLayoutBeautyToastBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CeLayoutBeautyToastBinding bind(@NonNull View rootView) {
    return new CeLayoutBeautyToastBinding(rootView);
  }
}
