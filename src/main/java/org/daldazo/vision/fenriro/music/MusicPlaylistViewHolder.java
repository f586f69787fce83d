/*
 * Holder for one playlist section. Its nested RecyclerView shows the section's categories through
 * a FeedListAdapter built once per holder, and a view-all button passes the whole section to the
 * callback. bind sets up the list and submits the section's items; tile clicks go to the category
 * callback through MusicPlaylistItemViewBinder.
 */
package org.daldazo.vision.fenriro.music;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

import org.daldazo.vision.fenriro.databinding.CeMusicPlaylistItemBinding;
import org.daldazo.vision.fenriro.paging.list.FeedListAdapter;
import org.daldazo.vision.fenriro.paging.list.NetworkStateViewBinder;


import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;

import kotlin.collections.MapsKt;

import org.daldazo.vision.fenriro.util.ClickHandler;

public final class MusicPlaylistViewHolder extends RecyclerView.ViewHolder {

  private final CeMusicPlaylistItemBinding binding;
  private final Function1<PlaylistItem, Unit> allClick;
  private final Function1<MusicCategory, Unit> itemClick;
  /**
   * Built on the first getAdapter call and reused for every later bind of this holder. Its only
   * registered binder handles MusicCategory.
   */
  private final Lazy adapter = LazyKt.lazy(new Function0<FeedListAdapter>() {
    @Override
    public FeedListAdapter invoke() {
      FeedListAdapter.FeedItemViewBinder binder = new MusicPlaylistItemViewBinder(
          MusicPlaylistViewHolder.this.itemClick);
      Map binders = MapsKt.mapOf(
          TuplesKt.to((Object) binder.getModelClass(), (Object) binder));
      return new FeedListAdapter(binders, null, null, new NetworkStateViewBinder(null));
    }
  });

  public MusicPlaylistViewHolder(CeMusicPlaylistItemBinding binding,
      Function1<? super PlaylistItem, Unit> allClick,
      Function1<? super MusicCategory, Unit> itemClick) {
    super(binding.getRoot());
    this.binding = binding;
    this.allClick = (Function1<PlaylistItem, Unit>) allClick;
    this.itemClick = (Function1<MusicCategory, Unit>) itemClick;
  }

  public final FeedListAdapter getAdapter() {
    return (FeedListAdapter) this.adapter.getValue();
  }

  /**
   * The layout manager and adapter are set again on every bind. The grid has 2 spans, vertical
   * orientation and no reversal.
   */
  public final void bind(final PlaylistItem model) {
    Intrinsics.checkNotNullParameter(model, "model");
    // The nested list lives inside a recycled item view, so re-binding replaces its contents with
    // the new section's items.
    RecyclerView itemList = this.binding.itemList;
    itemList.setLayoutManager(
        new GridLayoutManager(itemList.getContext(), 2, GridLayoutManager.VERTICAL, false));
    itemList.setAdapter(this.getAdapter());
    // With no item animator, switching a recycled holder to another section's list does not
    // animate.
    itemList.setItemAnimator(null);
    this.getAdapter()
        .submitList((List) model.getItems());

    // Replaced on each bind so the button reports the section bound last.
    this.binding.viewAll.setOnClickListener( new ClickHandler() {
      @Override
      public void onClick() {
        allClick.invoke(model);
      }
    });
  }
}
