/*
 * Binds the item_music_library_load_more layout: a ConstraintLayout root with a TextView and a
 * Material CircularProgressIndicator. Both inflate overloads inflate the resource without
 * attaching, optionally add the root to the parent, and then call bind. bind looks up the two
 * children in order and returns an instance only if both exist. Otherwise it reports the first
 * missing id in a NullPointerException.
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
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ItemMusicLibraryLoadMoreBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView loadMore;

    @NonNull
    public final CircularProgressIndicator progressBar;

    private ItemMusicLibraryLoadMoreBinding(@NonNull ConstraintLayout rootView,
                                            @NonNull TextView loadMore, @NonNull CircularProgressIndicator progressBar) {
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
    public static ItemMusicLibraryLoadMoreBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMusicLibraryLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets its layout params apply to the root. The false flag keeps the
        // returned view as the root, which bind expects. The later addView needs parent to be
        // non-null.
        View root = inflater.inflate(R.layout.item_music_library_load_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMusicLibraryLoadMoreBinding bind(@NonNull View rootView) {
        // id keeps the view being looked up, so a missing one can be named in the error.
        int id;
        // Every null result jumps to the throw after this block, and the return inside it is the
        // only successful exit.
        missingId: {
            id = R.id.loadMore;
            TextView loadMore = rootView.findViewById(id);
            if (loadMore == null) {
                break missingId;
            }

            id = R.id.progressBar;
            // The generic findViewById casts on assignment, so a view with this id of another type
            // throws ClassCastException rather than being treated as missing.
            CircularProgressIndicator progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            return new ItemMusicLibraryLoadMoreBinding((ConstraintLayout) rootView, loadMore,
                    progressBar);
        }
        // If loadMore is found but progressBar is not, id equals R.id.progressBar here, and its
        // full resource name is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
