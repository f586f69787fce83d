/*
 * Declares typed handles for the ce_fragment_music_category_list layout: a back button and
 * category title, a swipe-to-refresh feed list, a frame holding the empty, loading and error
 * includes, a current-music include, and a toast binding. A subclass passes every handle in
 * through the constructor exactly once. The inflate methods inflate this layout and return that
 * subclass.
 */
package org.daldazo.vision.fenriro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.daldazo.vision.fenriro.R;

public abstract class CeFragmentMusicCategoryListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView categoryName;

  /**
   * Frame that hosts the normalEmpty, normalLoading and normalError includes.
   */
  @NonNull
  public final FrameLayout containerLayout;

  @NonNull
  public final CeLayoutCurrentMusicBinding currentMusic;

  @NonNull
  public final CeLayoutNormalEmptyBinding normalEmpty;

  @NonNull
  public final RecyclerView feedList;

  @NonNull
  public final CeLayoutNormalLoadingBinding normalLoading;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final CeLayoutNormalErrorBinding normalError;

  /**
   * Built from the toast_parent view with CeLayoutBeautyToastBinding.bind instead of being mapped
   * as an include, so the subclass neither observes it nor invalidates it.
   */
  @NonNull
  public final CeLayoutBeautyToastBinding beautyToast;

  /**
   * _localFieldCount sizes the base class's observer slots; every other argument is stored
   * unchanged in its final field.
   */
  public CeFragmentMusicCategoryListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView back, TextView categoryName, FrameLayout containerLayout,
      CeLayoutCurrentMusicBinding currentMusic, CeLayoutNormalEmptyBinding normalEmpty,
      RecyclerView feedList, CeLayoutNormalLoadingBinding normalLoading,
      SwipeRefreshLayout refreshLayout, CeLayoutNormalErrorBinding normalError,
      CeLayoutBeautyToastBinding beautyToast) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.categoryName = categoryName;
    this.containerLayout = containerLayout;
    this.currentMusic = currentMusic;
    this.normalEmpty = normalEmpty;
    this.feedList = feedList;
    this.normalLoading = normalLoading;
    this.refreshLayout = refreshLayout;
    this.normalError = normalError;
    this.beautyToast = beautyToast;
  }

  @NonNull
  public static CeFragmentMusicCategoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the DataBindingUtil default component, so most callers only need this three-argument
    // form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CeFragmentMusicCategoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching it only when attachToRoot is true,
    // and returns the binding typed as this class.
    return ViewDataBinding.inflateInternal(inflater, R.layout.ce_fragment_music_category_list, root, attachToRoot, component);
  }

}
