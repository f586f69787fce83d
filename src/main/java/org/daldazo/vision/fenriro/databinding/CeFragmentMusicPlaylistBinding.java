/*
 * Holds the views of the music playlist fragment layout: back button, category name, container,
 * refresh layout, list, and included empty, loading and error bindings. Both static inflate
 * overloads inflate that layout into a new binding. Each ends in ViewDataBinding.inflateInternal
 * with the ce_fragment_music_playlist layout id, which builds the binding for the layout and
 * returns it cast to this type.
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

public abstract class CeFragmentMusicPlaylistBinding extends ViewDataBinding
{
  @NonNull
  public final ImageView backButton;
  @NonNull
  public final TextView categoryName;
  @NonNull
  public final FrameLayout container;
  @NonNull
  public final CeLayoutNormalEmptyBinding normalEmptyLayout;
  @NonNull
  public final RecyclerView feedList;
  @NonNull
  public final CeLayoutNormalLoadingBinding normalLoadingLayout;
  @NonNull
  public final SwipeRefreshLayout refreshLayout;
  @NonNull
  public final CeLayoutNormalErrorBinding normalErrorLayout;

  /**
   * Each reference is assigned exactly once, in parameter order. paramInt is the count of observed
   * fields and is handed to ViewDataBinding unchanged.
   */
  public CeFragmentMusicPlaylistBinding(Object paramObject, View paramView, int paramInt, ImageView paramImageView, TextView paramTextView, FrameLayout paramFrameLayout, CeLayoutNormalEmptyBinding paramCeLayoutNormalEmptyBinding, RecyclerView paramRecyclerView, CeLayoutNormalLoadingBinding paramCeLayoutNormalLoadingBinding, SwipeRefreshLayout paramSwipeRefreshLayout, CeLayoutNormalErrorBinding paramCeLayoutNormalErrorBinding)
  {
    super(paramObject, paramView, paramInt);
    this.backButton = paramImageView;
    this.categoryName = paramTextView;
    this.container = paramFrameLayout;
    this.normalEmptyLayout = paramCeLayoutNormalEmptyBinding;
    this.feedList = paramRecyclerView;
    this.normalLoadingLayout = paramCeLayoutNormalLoadingBinding;
    this.refreshLayout = paramSwipeRefreshLayout;
    this.normalErrorLayout = paramCeLayoutNormalErrorBinding;
  }

  @NonNull
  public static CeFragmentMusicPlaylistBinding inflate(@NonNull LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, boolean paramBoolean)
  {
    // Supplies the default DataBindingComponent from DataBindingUtil. paramBoolean says whether
    // the inflated root is attached to paramViewGroup, which may be null.
    return inflate(paramLayoutInflater, paramViewGroup, paramBoolean, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CeFragmentMusicPlaylistBinding inflate(@NonNull LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, boolean paramBoolean, @Nullable Object paramObject)
  {
    // paramObject is passed through as the binding component. inflateInternal returns a plain
    // ViewDataBinding, so the result is cast to this type.
    return (CeFragmentMusicPlaylistBinding)ViewDataBinding.inflateInternal(paramLayoutInflater, R.layout.ce_fragment_music_playlist, paramViewGroup, paramBoolean, paramObject);
  }
}
