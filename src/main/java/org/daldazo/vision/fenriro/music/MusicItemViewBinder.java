/*
 * Adapts single MusicBean tracks to feed list rows. It supplies the view type and the diff
 * comparisons, inflates a row into a MusicItemViewHolder with the lifecycle owner and the three
 * callbacks, and binds tracks into it. Both bind and recycling call unbind on the holder first, so
 * a reused holder gives up what it held for its previous track before it shows another.
 */
package org.daldazo.vision.fenriro.music;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import org.daldazo.vision.fenriro.paging.ItemType;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.databinding.CeMusicListItemBinding;
import org.daldazo.vision.fenriro.paging.list.FeedListAdapter;

public final class MusicItemViewBinder extends FeedListAdapter.FeedItemViewBinder<MusicBean, MusicItemViewHolder> {
   public final LifecycleOwner lifecycleOwner;
   public final Function1<MusicBean, Unit> itemClick;
   public final Function1<MusicBean, Unit> applyClick;
   public final Function2<MusicBean, Boolean, Unit> favoriteClick;


   /**
    * The wildcard callbacks are narrowed by unchecked casts; a function that accepts a supertype
    * of MusicBean also accepts a MusicBean, so calling it cannot fail.
    */
   public MusicItemViewBinder(
      LifecycleOwner owner,
      Function1<? super MusicBean, Unit> itemClick,
      Function1<? super MusicBean, Unit> applyClick,
      Function2<? super MusicBean, ? super Boolean, Unit> favoriteClick) {
      super(MusicBean.class);
      Intrinsics.checkNotNullParameter(owner, "owner");
      Intrinsics.checkNotNullParameter(itemClick, "itemClick");
      Intrinsics.checkNotNullParameter(applyClick, "applyClick");
      Intrinsics.checkNotNullParameter(favoriteClick, "favoriteClick");
      this.lifecycleOwner = owner;
      this.itemClick = (Function1<MusicBean, Unit>) itemClick;
      this.applyClick = (Function1<MusicBean, Unit>) applyClick;
      this.favoriteClick = (Function2<MusicBean, Boolean, Unit>) favoriteClick;
   }

   @Override
   public int getViewType() {
      return ItemType.TYPE_MUSIC.ordinal();
   }

   @Override
   public boolean areItemsTheSame(MusicBean oldItem, MusicBean newItem) {
      Intrinsics.checkNotNullParameter(oldItem, "oldItem");
      Intrinsics.checkNotNullParameter(newItem, "newItem");
      // This compares equality, so a track reloaded as a new but equal object counts as the same
      // item.
      return Intrinsics.areEqual(oldItem, newItem);
   }

   @Override
   public boolean areContentsTheSame(MusicBean oldItem, MusicBean newItem) {
      Intrinsics.checkNotNullParameter(oldItem, "oldItem");
      Intrinsics.checkNotNullParameter(newItem, "newItem");
      // Both checks use equality, so any pair judged to be the same item is also judged to have
      // the same content.
      return Intrinsics.areEqual(oldItem, newItem);
   }

   @Override
   public void bind(MusicBean item, MusicItemViewHolder viewHolder) {
      Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
      // A null item is skipped. Otherwise unbind runs before bind, so a holder bound again without
      // being recycled first drops its previous track.
      if (item != null) {
         viewHolder.unbind();
         viewHolder.bind(item);
      }

   }

   @Override
   public MusicItemViewHolder createViewHolder(ViewGroup parent) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      CeMusicListItemBinding binding = CeMusicListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n        LayoutI…nt,\n        false\n      )");
      return new MusicItemViewHolder(binding, this.lifecycleOwner, this.itemClick, this.applyClick, this.favoriteClick);
   }

   @Override
   public void onViewRecycled(MusicItemViewHolder viewHolder) {
      Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
      super.onViewRecycled(viewHolder);
      // Unbinding on recycle means a holder waiting in the pool keeps nothing from the track it
      // last showed.
      viewHolder.unbind();
   }
}
