package org.daldazo.vision.fenriro.paging.list;

import android.view.View;

import hn.a_2;

import in.s_2;

import network.NetworkState;
import network.Status;

import org.daldazo.vision.fenriro.databinding.CeItemNetworkStateBinding;

import um.j0_2;

/**
 * Shows a spinner while RUNNING and a retry button when FAILED. A null item hides both.
 */
public final class NetworkStateViewHolder extends BaseNetworkStateViewHolder {

    public final CeItemNetworkStateBinding binding;
    public final a_2<j0_2> onRetry;

    public NetworkStateViewHolder(CeItemNetworkStateBinding binding, a_2<j0_2> onRetry) {
        super(binding.getRoot());
        s_2.i(binding, "binding");
        View root = binding.getRoot();
        s_2.h(root, "binding.root");
        this.binding = binding;
        this.onRetry = onRetry;

        // The listener reads onRetry at click time, so it is attached once per holder rather than
        // on each bind.
        binding.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                onRetryClicked(NetworkStateViewHolder.this, view);
            }
        });
    }

    /**
     * With a null onRetry, tapping retry does nothing.
     */
    public static final void onRetryClicked(NetworkStateViewHolder holder, View it) {
        s_2.i(holder, "this$0");
        a_2<j0_2> onRetry = holder.onRetry;
        if(onRetry != null) {
            onRetry.invoke();
        }
    }

    public final void bind(NetworkState item) {
        View progressBar = binding.progressBar;
        s_2.h(progressBar, "binding.progressBar");
        // A null item is treated as having no status, so the progress bar is hidden.
        progressBar.setVisibility(((item != null? item.getStatus(): null) == Status.RUNNING)? View.VISIBLE: View.GONE);

        View retryButton = binding.retryButton;
        s_2.h(retryButton, "binding.retryButton");
        retryButton.setVisibility(((item != null? item.getStatus(): null) == Status.FAILED)? View.VISIBLE: View.GONE);

        View errorMessage = binding.errorMsg;
        s_2.h(errorMessage, "binding.errorMsg");
        // The message view is visible only when the item has an error with a non-null message.
        Throwable error = item != null? item.getError(): null;
        errorMessage.setVisibility(((error != null? error.getMessage(): null) != null)? View.VISIBLE: View.GONE);
    }
}
