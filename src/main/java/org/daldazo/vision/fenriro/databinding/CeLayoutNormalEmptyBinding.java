/*
 * Binds ce_layout_normal_empty, which exposes no views as fields. The search-result screen
 * includes it in its container, in slot 3. inflate uses the default binding component.
 */
package org.daldazo.vision.fenriro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.daldazo.vision.fenriro.R;

/**
 * Typed views of ce_layout_normal_empty.
 */
public abstract class CeLayoutNormalEmptyBinding extends ViewDataBinding {
  protected CeLayoutNormalEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static CeLayoutNormalEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Returns the binding the library builds for this layout id.
    return ViewDataBinding.inflateInternal(inflater, R.layout.ce_layout_normal_empty, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
