/*
 * Holds a text view that callers assign to the public, non-final rootView field; getRoot returns
 * that field, so it is null until assigned.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

public final class ItemCaptionsTypefaceBinding implements ViewBinding {
  @NonNull
  public AppCompatTextView rootView;

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }
}
