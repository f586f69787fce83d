package org.daldazo.vision.fenriro.paging.list;

import in.s_2;

import network.NetworkState;

import pagedlist.ItemType;

/**
 * Binds NetworkState rows. The view type is the enum ordinal, so reordering ItemType changes it.
 */
public abstract class BaseNetworkStateViewBinder extends FeedListAdapter.FeedItemViewBinder<NetworkState, BaseNetworkStateViewHolder>{

    public BaseNetworkStateViewBinder() {
        super(NetworkState.class);
    }

    @Override public final int getViewType() {
        return ItemType.TYPE_NETWORK_STATE.ordinal();
    }

    @Override public boolean areItemsTheSame(NetworkState oldItem, NetworkState newItem) {
        s_2.i(oldItem, "oldItem");
        s_2.i(newItem, "newItem");
        return s_2.d(oldItem, newItem);
    }

    /**
     * Returning true means rows judged to be the same item are never rebound for content changes.
     */
    @Override public boolean areContentsTheSame(NetworkState oldItem, NetworkState newItem) {
        s_2.i(oldItem, "oldItem");
        s_2.i(newItem, "newItem");
        return true;
    }
}
