/*
 * Binds the item_load_more layout: its root plus a TextView and a ThrobberView from the core
 * widget package, found by id. The inflate overloads create the view tree and always end in bind.
 * bind checks the views in order and fails on the first absent one. Callers then use the public
 * fields directly.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.core.ui.widget.ThrobberView;

public final class ItemLoadMoreBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView loadMore;

    @NonNull
    public final ThrobberView progressBar;

    private ItemLoadMoreBinding(@NonNull ConstraintLayout rootView, @NonNull TextView loadMore,
                                @NonNull ThrobberView progressBar) {
        this.rootView = rootView;
        this.loadMore = loadMore;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemLoadMoreBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach, so it returns the new root itself. Attaching is
        // done separately so that bind always receives that root and never the parent.
        View root = inflater.inflate(R.layout.item_load_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemLoadMoreBinding bind(@NonNull View rootView) {
        // id keeps the view being looked up, so a missing one can be named in the error.
        int id;
        // The labeled block lets every failed lookup share one exit. id is set before each search,
        // so on a miss it names exactly the view not found.
        missingId: {
            id = R.id.loadMore;
            TextView loadMore = rootView.findViewById(id);
            if (loadMore == null) {
                break missingId;
            }

            id = R.id.progressBar;
            // findViewById is generic, so if the view with this id is not a ThrobberView, the
            // assignment throws ClassCastException instead of reaching the null check.
            ThrobberView progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            return new ItemLoadMoreBinding((ConstraintLayout) rootView, loadMore, progressBar);
        }
        // getResourceName gives the full package:type/entry name of the missing id, which goes
        // into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
