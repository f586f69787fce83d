/*
 * Concrete NetworkState binder. It inflates the network-state layout through view binding and
 * passes the retry callback into each NetworkStateViewHolder it creates. It then delegates binding
 * to that holder, which sets the visibility of the progress, retry and error views.
 */
package org.daldazo.vision.fenriro.paging.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.paging.NetworkState;

import org.daldazo.vision.fenriro.databinding.CeItemNetworkStateBinding;

import kotlin.Unit;

/**
 * A view binder for network state items.
 */
public final class NetworkStateViewBinder extends BaseNetworkStateViewBinder{

    /** Called when the retry button is clicked; may be null. */
    public final Function0<Unit> onRetry;

    public NetworkStateViewBinder(Function0<Unit> onRetry) {
        this.onRetry = onRetry;
    }

    /**
     * The cast relies on createViewHolder only producing NetworkStateViewHolder; item may be null
     * and is handled in the holder's bind.
     */
    @Override public void bind(NetworkState item, BaseNetworkStateViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        ((NetworkStateViewHolder)viewHolder).bind(item);
    }

    @Override public BaseNetworkStateViewHolder createViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflates without attaching to parent, leaving that to RecyclerView.
        CeItemNetworkStateBinding viewBinding = CeItemNetworkStateBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(viewBinding, "inflate(\n        LayoutI…t), parent, false\n      )");
        return new NetworkStateViewHolder(viewBinding, onRetry);
    }
}
