/*
 * Declares typed handles for the ce_fragment_music_discover_list layout: a frame that holds the
 * empty, loading and error includes, and a swipe-to-refresh layout wrapping the feed list. A
 * subclass passes each handle in once through the constructor. The inflate methods inflate this
 * layout and return that subclass.
 */
package org.daldazo.vision.fenriro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.daldazo.vision.fenriro.R;

public abstract class CeFragmentMusicDiscoverListBinding extends ViewDataBinding {
  /**
   * This frame is the layout's root view, and the three includes sit inside it.
   */
  @NonNull
  public final FrameLayout containerLayout;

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
   * _localFieldCount sizes the base class's observer slots; the remaining arguments become final
   * fields unchanged.
   */
  public CeFragmentMusicDiscoverListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout containerLayout, CeLayoutNormalEmptyBinding normalEmpty,
      RecyclerView feedList, CeLayoutNormalLoadingBinding normalLoading,
      SwipeRefreshLayout refreshLayout, CeLayoutNormalErrorBinding normalError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerLayout = containerLayout;
    this.normalEmpty = normalEmpty;
    this.feedList = feedList;
    this.normalLoading = normalLoading;
    this.refreshLayout = refreshLayout;
    this.normalError = normalError;
  }

  @NonNull
  public static CeFragmentMusicDiscoverListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the DataBindingUtil default component, so callers need only this three-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CeFragmentMusicDiscoverListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching it only when attachToRoot is true,
    // and returns the binding typed as this class.
    return ViewDataBinding.inflateInternal(inflater, R.layout.ce_fragment_music_discover_list, root, attachToRoot, component);
  }

}
