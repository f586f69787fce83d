/*
 * Exposes a music-category item's name text, view-all text and nested RecyclerView as typed
 * fields. It also inflates ce_music_category_item with the default binding component.
 */
package org.daldazo.vision.fenriro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import org.daldazo.vision.fenriro.R;

/**
 * Typed views of ce_music_category_item.
 */
public abstract class CeMusicCategoryItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView categoryName;

  @NonNull
  public final TextView viewAll;

  /**
   * The nested list view; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView itemList;

  /**
   * Stores the three views as passed, so a subclass must supply them in this order.
   */
  protected CeMusicCategoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView categoryName, TextView viewAll, RecyclerView itemList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryName = categoryName;
    this.viewAll = viewAll;
    this.itemList = itemList;
  }

  @NonNull
  public static CeMusicCategoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Returns the binding the library builds for this layout id.
    return ViewDataBinding.inflateInternal(inflater, R.layout.ce_music_category_item, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
