/*
 * Adapter binder for category tiles: it reports a view type, inflates the inner item layout,
 * creates holders that carry the click callback, and forwards bind. Items match by reference while
 * contents match by equals. So after a reload, a new but equal instance counts as a different
 * item.
 */
package org.daldazo.vision.fenriro.music;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.databinding.CeMusicPlaylistInnerItemBinding;
import org.daldazo.vision.fenriro.paging.list.FeedListAdapter;

import org.daldazo.vision.fenriro.paging.ItemType;

import kotlin.Unit;

public final class MusicPlaylistItemViewBinder extends
    FeedListAdapter.FeedItemViewBinder<MusicCategory, MusicPlayListItemViewHolder> {

  private final Function1<MusicCategory, Unit> itemClick;

  public MusicPlaylistItemViewBinder(Function1<? super MusicCategory, Unit> itemClick) {
    super(MusicCategory.class);
    this.itemClick = (Function1<MusicCategory, Unit>) itemClick;
  }

  @Override
  public int getViewType() {
    // Uses the enum ordinal, so reordering the ItemType constants changes this value.
    return ItemType.TYPE_MUSIC.ordinal();
  }

  @Override
  public boolean areContentsTheSame(MusicCategory oldItem, MusicCategory newItem) {
    Intrinsics.checkNotNullParameter(oldItem, "oldItem");
    Intrinsics.checkNotNullParameter(newItem, "newItem");
    return Intrinsics.areEqual(oldItem, newItem);
  }

  @Override
  public boolean areItemsTheSame(MusicCategory oldItem, MusicCategory newItem) {
    Intrinsics.checkNotNullParameter(oldItem, "oldItem");
    Intrinsics.checkNotNullParameter(newItem, "newItem");
    // Reference identity: two separately built categories are never the same item, even with equal
    // fields.
    return oldItem == newItem;
  }

  @Override
  public void bind(MusicCategory data, MusicPlayListItemViewHolder viewHolder) {
    Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
    // A null item is skipped, and the holder keeps whatever it showed before.
    if (data != null) {
      viewHolder.bind(data);
    }
  }

  @Override
  public MusicPlayListItemViewHolder createViewHolder(ViewGroup parent) {
    Intrinsics.checkNotNullParameter(parent, "parent");
    // attachToRoot is false because RecyclerView attaches item views itself.
    CeMusicPlaylistInnerItemBinding binding = CeMusicPlaylistInnerItemBinding.inflate(
        LayoutInflater.from(parent.getContext()), parent, false);
    Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n        LayoutI\u2026nt,\n        false\n      )");
    return new MusicPlayListItemViewHolder(binding, itemClick);
  }
}
