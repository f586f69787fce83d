/*
 * Adapts MusicCategory entries to feed list rows. The adapter asks this binder for a view type,
 * calls the two comparison methods when diffing, gets a MusicCategoryViewHolder from
 * createViewHolder, and then passes each category to bind. The lifecycle owner and the four click
 * callbacks are fixed at construction and handed unchanged to every holder this binder creates, so
 * all category rows share the same handlers.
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

import org.daldazo.vision.fenriro.databinding.CeMusicCategoryItemBinding;
import org.daldazo.vision.fenriro.paging.list.FeedListAdapter;

public final class MusicCategoryViewBinder extends FeedListAdapter.FeedItemViewBinder<MusicCategory, MusicCategoryViewHolder> {
   /**
    * Handed to each holder built in createViewHolder together with the callbacks below.
    */
   public final LifecycleOwner lifecycleOwner;
   public final Function1<MusicCategory, Unit> viewAllClick;
   public final Function1<MusicBean, Unit> itemClick;
   public final Function1<MusicBean, Unit> musicApply;
   public final Function2<MusicBean, Boolean, Unit> favoriteClick;


   /**
    * The wildcard parameters are narrowed by unchecked casts below. This cannot fail when a
    * callback is called, because a function that accepts a supertype of MusicCategory or MusicBean
    * also accepts those types.
    */
   public MusicCategoryViewBinder(
               LifecycleOwner owner,
               Function1<? super MusicCategory, Unit> viewAllClick,
               Function1<? super MusicBean, Unit> itemClick,
               Function1<? super MusicBean, Unit> musicApply,
               Function2<? super MusicBean, ? super Boolean, Unit> favoriteClick) {
      super(MusicCategory.class);
      Intrinsics.checkNotNullParameter(owner, "owner");
      Intrinsics.checkNotNullParameter(viewAllClick, "viewAllClick");
      Intrinsics.checkNotNullParameter(itemClick, "itemClick");
      Intrinsics.checkNotNullParameter(musicApply, "musicApply");
      Intrinsics.checkNotNullParameter(favoriteClick, "favoriteClick");
      this.lifecycleOwner = owner;
      this.viewAllClick = (Function1<MusicCategory, Unit>) viewAllClick;
      this.itemClick = (Function1<MusicBean, Unit>) itemClick;
      this.musicApply = (Function1<MusicBean, Unit>) musicApply;
      this.favoriteClick = (Function2<MusicBean, Boolean, Unit>) favoriteClick;
   }

   @Override
   public int getViewType() {
      // The view type is the ordinal of TYPE_MUSIC, so its number changes if constants are
      // inserted before it in ItemType.
      return ItemType.TYPE_MUSIC.ordinal();
   }

   @Override
   public boolean areItemsTheSame(MusicCategory oldItem, MusicCategory newItem) {
      Intrinsics.checkNotNullParameter(oldItem, "oldItem");
      Intrinsics.checkNotNullParameter(newItem, "newItem");
      // This compares identity, not equality: a category rebuilt as a new object with equal fields
      // counts as a different item when diffing.
      return oldItem == newItem;
   }

   @Override
   public boolean areContentsTheSame(MusicCategory oldItem, MusicCategory newItem) {
      Intrinsics.checkNotNullParameter(oldItem, "oldItem");
      Intrinsics.checkNotNullParameter(newItem, "newItem");
      // Intrinsics.areEqual is a null-tolerant call to MusicCategory's equals.
      return Intrinsics.areEqual(oldItem, newItem);
   }

   @Override
   public void bind(MusicCategory item, MusicCategoryViewHolder viewHolder) {
      Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
      // A null item is skipped, so the holder keeps showing whatever it bound last.
      if (item != null) {
         viewHolder.bind(item);
      }

   }

   @Override
   public MusicCategoryViewHolder createViewHolder(ViewGroup parent) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      Object companion = MusicCategoryViewHolder.Companion;
      // attachToRoot is false because RecyclerView attaches the row view to parent itself;
      // attaching it here would add it twice.
      CeMusicCategoryItemBinding binding = CeMusicCategoryItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n        LayoutI…nt,\n        false\n      )");
      return new MusicCategoryViewHolder(binding, this.lifecycleOwner, this.viewAllClick, this.itemClick, this.musicApply, this.favoriteClick);
   }
}
