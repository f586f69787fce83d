/*
 * Holds the views of the music-list fragment layout as public final fields. These are a close
 * button, a search row, a tab strip, the title and text111 text views, and a refresh layout with
 * its list. It also holds four included bindings for the current-music, empty, loading and error
 * states. A subclass supplies every reference once through the constructor, and none can change
 * afterwards.
 */
package org.daldazo.vision.fenriro.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

public abstract class CeFragmentMusicListBinding extends ViewDataBinding
{

	@NonNull
	public final FrameLayout container;
	@NonNull
	public final CeLayoutCurrentMusicBinding currentMusicLayout;
	@NonNull
	public final CeLayoutNormalEmptyBinding normalEmptyLayout;
	@NonNull
	public final RecyclerView feedList;
	@NonNull
	public final TextView listTitle;
	@NonNull
	public final CeLayoutNormalLoadingBinding normalLoadingLayout;
	@NonNull
	public final SwipeRefreshLayout refreshLayout;
	@NonNull
	public final CeLayoutNormalErrorBinding normalErrorLayout;
	@NonNull
	public final LinearLayout searchLayout;
	@NonNull
	public final TabLayout tabLayout;
	@NonNull
	public final TextView text111;
	@NonNull
	public final ImageView closeButton;

	/**
	 * The arguments come in a different order from the field declarations: closeButton is first
	 * and the container is second. A subclass must pass them in this parameter order, not in field
	 * order. paramInt goes straight to ViewDataBinding as the count of observed fields.
	 */
	public CeFragmentMusicListBinding(Object paramObject,
			View paramView, int paramInt, ImageView closeButton, FrameLayout paramFrameLayout,
			CeLayoutCurrentMusicBinding paramCeLayoutCurrentMusicBinding,
			CeLayoutNormalEmptyBinding paramCeLayoutNormalEmptyBinding, RecyclerView feedList,
			TextView listTitle, CeLayoutNormalLoadingBinding paramCeLayoutNormalLoadingBinding,
			SwipeRefreshLayout refreshLayout, CeLayoutNormalErrorBinding paramCeLayoutNormalErrorBinding,
			LinearLayout searchLayout, TabLayout tabLayout, TextView text111)
	{
		super(paramObject, paramView, paramInt);
		this.closeButton = closeButton;
		this.container = paramFrameLayout;
		this.currentMusicLayout = paramCeLayoutCurrentMusicBinding;
		this.normalEmptyLayout = paramCeLayoutNormalEmptyBinding;
		this.feedList = feedList;
		this.listTitle = listTitle;
		this.normalLoadingLayout = paramCeLayoutNormalLoadingBinding;
		this.refreshLayout = refreshLayout;
		this.normalErrorLayout = paramCeLayoutNormalErrorBinding;
		this.searchLayout = searchLayout;
		this.tabLayout = tabLayout;
		this.text111 = text111;
	}
}
