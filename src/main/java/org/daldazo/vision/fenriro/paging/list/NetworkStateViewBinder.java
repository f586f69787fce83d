package org.daldazo.vision.fenriro.paging.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import hn.a_2;

import in.s_2;

import network.NetworkState;

import org.daldazo.vision.fenriro.databinding.CeItemNetworkStateBinding;

import um.j0_2;

/**
 * A view binder for network state items.
 */
public final class NetworkStateViewBinder extends BaseNetworkStateViewBinder{

    /** Called when the retry button is clicked; may be null. */
    public final a_2<j0_2> onRetry;

    public NetworkStateViewBinder(a_2<j0_2> onRetry) {
        this.onRetry = onRetry;
    }

    /**
     * The cast holds only for holders made by createViewHolder below. A holder from another binder
     * would throw ClassCastException.
     */
    @Override public void bind(NetworkState item, BaseNetworkStateViewHolder viewHolder) {
        s_2.i(viewHolder, "viewHolder");
        ((NetworkStateViewHolder)viewHolder).bind(item);
    }

    /**
     * Every holder receives the same onRetry, which may be null.
     */
    @Override public BaseNetworkStateViewHolder createViewHolder(ViewGroup parent) {
        s_2.i(parent, "parent");
        CeItemNetworkStateBinding viewBinding = CeItemNetworkStateBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        s_2.h(viewBinding, "inflate(\n        LayoutI…t), parent, false\n      )");
        return new NetworkStateViewHolder(viewBinding, onRetry);
    }
}
