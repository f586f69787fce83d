/*
 * Adapter plug-in for MusicBean rows in a FeedListAdapter, registered under the TYPE_MUSIC view
 * type. It inflates the row layout, hands every new MusicCategoryItemViewHolder the same lifecycle
 * owner and the three click callbacks, and sends binding and recycling on to the holder. Both diff
 * callbacks use full bean equality.
 */
package org.daldazo.vision.fenriro.music;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import org.daldazo.vision.fenriro.paging.ItemType;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.databinding.CeMusicCategoryInnerItemBinding;
import org.daldazo.vision.fenriro.paging.list.FeedListAdapter;

import kotlin.Unit;

public final class MusicCategoryItemViewBinder extends FeedListAdapter.FeedItemViewBinder<MusicBean, MusicCategoryItemViewHolder> {

    /**
     * Shared by all holders this binder creates; the holders observe LiveData with this owner, so
     * their updates follow its lifecycle.
     */
    public final LifecycleOwner owner;
    public final Function1<MusicBean, Unit> itemClick;
    public final Function1<MusicBean, Unit> applyClick;
    public final Function2<MusicBean, Boolean, Unit> favoriteClick;

    public MusicCategoryItemViewBinder(LifecycleOwner owner, Function1<? super MusicBean, Unit> itemClick,
                                       Function1<? super MusicBean, Unit> applyClick,
                                       Function2<? super MusicBean, ? super Boolean, Unit> favoriteClick) {

        super(MusicBean.class);
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(itemClick, "itemClick");
        Intrinsics.checkNotNullParameter(applyClick, "applyClick");
        Intrinsics.checkNotNullParameter(favoriteClick, "favoriteClick");

        this.owner = owner;
        // The casts only narrow the wildcard types so the callbacks can be stored and passed on;
        // they are only ever invoked with MusicBean values.
        this.itemClick = (Function1<MusicBean, Unit>) itemClick;
        this.applyClick = (Function1<MusicBean, Unit>) applyClick;
        this.favoriteClick = (Function2<MusicBean, Boolean, Unit>) favoriteClick;
    }

    @Override
    public int getViewType() {
        // The adapter uses this number to match rows to this binder, so it must differ from the
        // numbers used by other binders in the same adapter.
        return ItemType.TYPE_MUSIC.ordinal();
    }

    @Override
    public boolean areContentsTheSame(MusicBean oldItem, MusicBean newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        // Same test as areItemsTheSame, so a bean that differs only in favorite fails both checks,
        // not just this one.
        return Intrinsics.areEqual(oldItem, newItem);
    }

    @Override
    public boolean areItemsTheSame(MusicBean oldItem, MusicBean newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        // Compares equality, so a track reloaded as a new but equal bean counts as the same item.
        return Intrinsics.areEqual(oldItem, newItem);
    }

    @Override
    public void bind(MusicBean newItem, MusicCategoryItemViewHolder oldItem) {
        Intrinsics.checkNotNullParameter(oldItem, "viewHolder");
        // A null item is skipped, and the holder keeps showing and observing whatever it was last
        // bound to.
        if (newItem != null) {
            MusicBean model = newItem;
            oldItem.bind(model);
        }
    }

    @Override
    public MusicCategoryItemViewHolder createViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToParent is false because RecyclerView adds the item view to the parent itself.
        CeMusicCategoryInnerItemBinding binding = CeMusicCategoryInnerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n        LayoutI\u2026nt,\n        false\n      )");
        return new MusicCategoryItemViewHolder(binding, this.owner, this.itemClick, this.applyClick, this.favoriteClick);
    }

    @Override
    public void onViewRecycled(MusicCategoryItemViewHolder vh) {
        Intrinsics.checkNotNullParameter(vh, "viewHolder");
        super.onViewRecycled(vh);
        // Detaches the holder's LiveData observers so a recycled row stops reacting to its
        // previous track until it is bound again.
        vh.unbind();
    }
}
