/*
 * Declares the typed view handles for the ce_fragment_music layout: a close image, a list title, a
 * search row, a tab strip with a view pager, text111, and the included current-music binding. The
 * inflate methods inflate this layout and return a concrete subclass, which fills every handle
 * through the constructor.
 */
package org.daldazo.vision.fenriro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.daldazo.vision.fenriro.R;

public abstract class CeFragmentMusicBinding extends ViewDataBinding {
  @NonNull
  public final ImageView close;

  @NonNull
  public final CeLayoutCurrentMusicBinding currentMusic;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final LinearLayout searchLl;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView text111;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Each argument is stored once in a final field, so no handle changes after inflation;
   * _localFieldCount tells the base class how many observed slots to keep.
   */
  public CeFragmentMusicBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView close, CeLayoutCurrentMusicBinding currentMusic, TextView listTitle,
      LinearLayout searchLl, TabLayout tabLayout, TextView text111, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
    this.currentMusic = currentMusic;
    this.listTitle = listTitle;
    this.searchLl = searchLl;
    this.tabLayout = tabLayout;
    this.text111 = text111;
    this.viewPager = viewPager;
  }

  @NonNull
  public static CeFragmentMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the DataBindingUtil default component, so callers without a custom component only
    // need this three-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CeFragmentMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching it only when attachToRoot is true,
    // and returns the binding typed as this class.
    return ViewDataBinding.inflateInternal(inflater, R.layout.ce_fragment_music, root, attachToRoot, component);
  }

}
