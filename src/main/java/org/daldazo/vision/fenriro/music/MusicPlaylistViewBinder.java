/*
 * Binder for playlist sections, each of which shows a nested grid of categories. Every holder it
 * creates gets both callbacks: viewAllClick for the section's view-all button and itemClick for
 * the tiles inside the grid. Items match by reference and contents by equals.
 */
package org.daldazo.vision.fenriro.music;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.databinding.CeMusicPlaylistItemBinding;
import org.daldazo.vision.fenriro.paging.list.FeedListAdapter;


import org.daldazo.vision.fenriro.paging.ItemType;

import kotlin.Unit;

public final class MusicPlaylistViewBinder extends
    FeedListAdapter.FeedItemViewBinder<PlaylistItem, MusicPlaylistViewHolder> {

  private final Function1<PlaylistItem, Unit> viewAllClick;
  private final Function1<MusicCategory, Unit> itemClick;

  public MusicPlaylistViewBinder(Function1<? super PlaylistItem, Unit> viewAllClick,
      Function1<? super MusicCategory, Unit> itemClick) {
    super(PlaylistItem.class);
    this.viewAllClick = (Function1<PlaylistItem, Unit>) viewAllClick;
    this.itemClick = (Function1<MusicCategory, Unit>) itemClick;
  }

  @Override
  public int getViewType() {
    // TYPE_MUSIC_PLAYLIST keeps sections apart from the inner tiles, which use TYPE_MUSIC.
    return ItemType.TYPE_MUSIC_PLAYLIST.ordinal();
  }

  @Override
  public boolean areContentsTheSame(final PlaylistItem oldItem, final PlaylistItem newItem) {
    Intrinsics.checkNotNullParameter(oldItem, "oldItem");
    Intrinsics.checkNotNullParameter(newItem, "newItem");
    return Intrinsics.areEqual(oldItem, newItem);
  }

  @Override
  public boolean areItemsTheSame(final PlaylistItem oldItem, final PlaylistItem newItem) {
    Intrinsics.checkNotNullParameter(oldItem, "oldItem");
    Intrinsics.checkNotNullParameter(newItem, "newItem");
    // Reference identity, so a section rebuilt from new data is treated as a new item even when it
    // is equal.
    return oldItem == newItem;
  }

  @Override
  public void bind(final PlaylistItem data, final MusicPlaylistViewHolder viewHolder) {
    Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
    // A null section is skipped, leaving the holder's previous grid and listener in place.
    if (data != null) {
      viewHolder.bind(data);
    }
  }

  @Override
  public MusicPlaylistViewHolder createViewHolder(final ViewGroup parent) {
    Intrinsics.checkNotNullParameter(parent, "parent");
    CeMusicPlaylistItemBinding binding = CeMusicPlaylistItemBinding.inflate(
        LayoutInflater.from(parent.getContext()), parent, false);
    Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n        LayoutI\u2026nt,\n        false\n      )");
    // itemClick is not used here; it is passed down to the nested adapter's tile binder.
    return new MusicPlaylistViewHolder(binding, viewAllClick, itemClick);
  }
}
