/*
 * Exposes a TextView as a view binding root; callers set the public rootView field, which getRoot
 * returns.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewHolderTrackBinding implements ViewBinding {
  @NonNull
  public TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }
}
