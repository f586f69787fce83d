/*
 * Holds the views of the search-result list fragment layout: a close button, a container, title
 * and count text views, a search row, and a refresh layout with its list. It also holds included
 * bindings for current music, empty, loading, error and a toast layout. Both static inflate
 * overloads inflate ce_fragment_search_result_list through ViewDataBinding.inflateInternal and
 * return the binding cast to this type.
 */
package org.daldazo.vision.fenriro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.daldazo.vision.fenriro.R;

public abstract class CeFragmentSearchResultListBinding extends ViewDataBinding
{
  @NonNull
  public final ImageView closeButton;
  @NonNull
  public final FrameLayout container;
  @NonNull
  public final CeLayoutCurrentMusicBinding currentMusicLayout;
  @NonNull
  public final CeLayoutNormalEmptyBinding normalEmptyLayout;
  @NonNull
  public final RecyclerView feedList;
  @NonNull
  public final TextView titleView;
  @NonNull
  public final TextView countView;
  @NonNull
  public final CeLayoutNormalLoadingBinding normalLoadingLayout;
  @NonNull
  public final SwipeRefreshLayout refreshLayout;
  @NonNull
  public final CeLayoutNormalErrorBinding normalErrorLayout;
  @NonNull
  public final LinearLayout searchLayout;
  @NonNull
  public final CeLayoutBeautyToastBinding beautyToastLayout;

  /**
   * Arguments are assigned in order. The first TextView becomes titleView and the second
   * countView, so swapping them at the call site would swap the two fields. paramInt goes to
   * ViewDataBinding as the count of observed fields.
   */
  public CeFragmentSearchResultListBinding(Object paramObject, View paramView, int paramInt, ImageView paramImageView, FrameLayout paramFrameLayout, CeLayoutCurrentMusicBinding paramCeLayoutCurrentMusicBinding, CeLayoutNormalEmptyBinding paramCeLayoutNormalEmptyBinding, RecyclerView paramRecyclerView, TextView paramTextView1, TextView paramTextView2, CeLayoutNormalLoadingBinding paramCeLayoutNormalLoadingBinding, SwipeRefreshLayout paramSwipeRefreshLayout, CeLayoutNormalErrorBinding paramCeLayoutNormalErrorBinding, LinearLayout paramLinearLayout, CeLayoutBeautyToastBinding paramCeLayoutBeautyToastBinding)
  {
    super(paramObject, paramView, paramInt);
    this.closeButton = paramImageView;
    this.container = paramFrameLayout;
    this.currentMusicLayout = paramCeLayoutCurrentMusicBinding;
    this.normalEmptyLayout = paramCeLayoutNormalEmptyBinding;
    this.feedList = paramRecyclerView;
    this.titleView = paramTextView1;
    this.countView = paramTextView2;
    this.normalLoadingLayout = paramCeLayoutNormalLoadingBinding;
    this.refreshLayout = paramSwipeRefreshLayout;
    this.normalErrorLayout = paramCeLayoutNormalErrorBinding;
    this.searchLayout = paramLinearLayout;
    this.beautyToastLayout = paramCeLayoutBeautyToastBinding;
  }

  @NonNull
  public static CeFragmentSearchResultListBinding inflate(@NonNull LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, boolean paramBoolean)
  {
    // Uses the default DataBindingComponent from DataBindingUtil. paramBoolean says whether the
    // new root is attached to paramViewGroup, which may be null.
    return inflate(paramLayoutInflater, paramViewGroup, paramBoolean, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CeFragmentSearchResultListBinding inflate(@NonNull LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, boolean paramBoolean, @Nullable Object paramObject)
  {
    // paramObject is passed through as the binding component. The plain ViewDataBinding that
    // inflateInternal returns is cast to this type.
    return (CeFragmentSearchResultListBinding)ViewDataBinding.inflateInternal(paramLayoutInflater, R.layout.ce_fragment_search_result_list, paramViewGroup, paramBoolean, paramObject);
  }
}
