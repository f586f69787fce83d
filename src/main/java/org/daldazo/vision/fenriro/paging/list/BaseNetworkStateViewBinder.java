/*
 * Base for binders of the NetworkState footer row in FeedListAdapter. It reports its view type
 * through the ItemType enum and decides item identity by equality. Subclasses supply view creation
 * and binding.
 */
package org.daldazo.vision.fenriro.paging.list;

import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.paging.NetworkState;

import org.daldazo.vision.fenriro.paging.ItemType;

public abstract class BaseNetworkStateViewBinder extends FeedListAdapter.FeedItemViewBinder<NetworkState, BaseNetworkStateViewHolder>{

    public BaseNetworkStateViewBinder() {
        super(NetworkState.class);
    }

    @Override public final int getViewType() {
        // Uses the enum ordinal as the view type id, so reordering ItemType changes this value.
        return ItemType.TYPE_NETWORK_STATE.ordinal();
    }

    @Override public boolean areItemsTheSame(NetworkState oldItem, NetworkState newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        return Intrinsics.areEqual(oldItem, newItem);
    }

    @Override public boolean areContentsTheSame(NetworkState oldItem, NetworkState newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        // Equal items are always treated as unchanged, so diffing never triggers a rebind for
        // matched states.
        return true;
    }
}
