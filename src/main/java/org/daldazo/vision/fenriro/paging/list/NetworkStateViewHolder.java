/*
 * Row holder for a NetworkState. The constructor wires the retry button once to the stored
 * callback. bind shows or hides the progress bar, retry button and error message from the state's
 * status and error.
 */
package org.daldazo.vision.fenriro.paging.list;

import android.view.View;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.paging.NetworkState;
import org.daldazo.vision.fenriro.paging.Status;

import org.daldazo.vision.fenriro.databinding.CeItemNetworkStateBinding;

import kotlin.Unit;

public final class NetworkStateViewHolder extends BaseNetworkStateViewHolder {

    public final CeItemNetworkStateBinding binding;
    public final Function0<Unit> onRetry;

    public NetworkStateViewHolder(CeItemNetworkStateBinding binding, Function0<Unit> onRetry) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        View root = binding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        this.binding = binding;
        this.onRetry = onRetry;

        // Set once per holder rather than per bind, since the callback is fixed at construction.
        binding.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                onRetryClicked(NetworkStateViewHolder.this, view);
            }
        });
    }

    public static final void onRetryClicked(NetworkStateViewHolder holder, View it) {
        Intrinsics.checkNotNullParameter(holder, "this$0");
        // The callback is optional, so a null one makes retry taps do nothing.
        Function0<Unit> onRetry = holder.onRetry;
        if(onRetry != null) {
            onRetry.invoke();
        }
    }

    /**
     * Each view is decided on its own: a null item hides all three, RUNNING shows only progress,
     * and FAILED with an error whose message is non-null shows both retry and the message.
     */
    public final void bind(NetworkState item) {
        View progressBar = binding.progressBar;
        Intrinsics.checkNotNullExpressionValue(progressBar, "binding.progressBar");
        progressBar.setVisibility(((item != null? item.getStatus(): null) == Status.RUNNING)? View.VISIBLE: View.GONE);

        View retryButton = binding.retryButton;
        Intrinsics.checkNotNullExpressionValue(retryButton, "binding.retryButton");
        retryButton.setVisibility(((item != null? item.getStatus(): null) == Status.FAILED)? View.VISIBLE: View.GONE);

        View errorMessage = binding.errorMsg;
        Intrinsics.checkNotNullExpressionValue(errorMessage, "binding.errorMsg");
        Throwable error = item != null? item.getError(): null;
        // An error with a null message keeps the message view hidden even when the status is
        // FAILED.
        errorMessage.setVisibility(((error != null? error.getMessage(): null) != null)? View.VISIBLE: View.GONE);
    }
}
