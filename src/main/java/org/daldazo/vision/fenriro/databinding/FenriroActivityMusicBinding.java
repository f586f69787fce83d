/*
 * Holds a ConstraintLayout in rootView and returns it from getRoot to satisfy the ViewBinding
 * contract.
 */
package org.daldazo.vision.fenriro.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FenriroActivityMusicBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
