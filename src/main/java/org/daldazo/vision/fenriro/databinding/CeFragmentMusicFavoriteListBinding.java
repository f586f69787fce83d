/*
 * Declares typed handles for the ce_fragment_music_favorite_list layout: a frame with a favorites
 * empty include, a loading include and an error include, plus a swipe-to-refresh layout wrapping
 * the feed list. A subclass passes each handle in once through the constructor. The inflate
 * methods inflate this layout and return that subclass.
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

public abstract class CeFragmentMusicFavoriteListBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout containerLayout;

  /**
   * The empty state here is CeLayoutFavoriteListEmptyBinding, where the discover and category
   * lists use CeLayoutNormalEmptyBinding.
   */
  @NonNull
  public final CeLayoutFavoriteListEmptyBinding favoriteListEmpty;

  @NonNull
  public final RecyclerView feedList;

  @NonNull
  public final CeLayoutNormalLoadingBinding normalLoading;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final CeLayoutNormalErrorBinding normalError;

  /**
   * _localFieldCount sizes the base class's observer slots; every other argument is stored
   * unchanged in its final field.
   */
  public CeFragmentMusicFavoriteListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout containerLayout,
      CeLayoutFavoriteListEmptyBinding favoriteListEmpty, RecyclerView feedList,
      CeLayoutNormalLoadingBinding normalLoading, SwipeRefreshLayout refreshLayout,
      CeLayoutNormalErrorBinding normalError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerLayout = containerLayout;
    this.favoriteListEmpty = favoriteListEmpty;
    this.feedList = feedList;
    this.normalLoading = normalLoading;
    this.refreshLayout = refreshLayout;
    this.normalError = normalError;
  }

  @NonNull
  public static CeFragmentMusicFavoriteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the DataBindingUtil default component, so most callers need only this three-argument
    // form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CeFragmentMusicFavoriteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching it only when attachToRoot is true,
    // and returns the binding typed as this class.
    return ViewDataBinding.inflateInternal(inflater, R.layout.ce_fragment_music_favorite_list, root, attachToRoot, component);
  }

}
