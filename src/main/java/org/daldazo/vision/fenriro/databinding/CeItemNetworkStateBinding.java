/*
 * Holds the three typed views of the network-state item, a progress bar and two text views, and
 * inflates that layout with the default binding component. A subclass fills the fields from its
 * mapped slots.
 */
package org.daldazo.vision.fenriro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.daldazo.vision.fenriro.R;

/**
 * Typed views of ce_item_network_state.
 */
public abstract class CeItemNetworkStateBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView retryButton;

  @NonNull
  public final TextView errorMsg;

  /**
   * Stores each view as passed; the subclass supplies them in this order, along with its own local
   * field count.
   */
  protected CeItemNetworkStateBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar progressBar, TextView retryButton, TextView errorMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.retryButton = retryButton;
    this.errorMsg = errorMsg;
  }

  @NonNull
  public static CeItemNetworkStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates ce_item_network_state and returns the binding the library builds for that layout.
    return ViewDataBinding.inflateInternal(inflater, R.layout.ce_item_network_state, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
