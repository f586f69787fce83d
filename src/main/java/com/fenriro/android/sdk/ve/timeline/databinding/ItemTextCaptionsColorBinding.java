/*
 * Holds one color view that callers assign to the public, non-final colorView field, which is also
 * the root returned by getRoot.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenriro.android.sdk.ve.timeline.captions.CaptionsCheckableColorView;

public final class ItemTextCaptionsColorBinding implements ViewBinding {
  @NonNull
  public CaptionsCheckableColorView colorView;

  @Override
  @NonNull
  public CaptionsCheckableColorView getRoot() {
    return colorView;
  }
}
