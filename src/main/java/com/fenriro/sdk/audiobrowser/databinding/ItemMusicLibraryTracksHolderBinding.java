/*
 * Binds the item_music_library_tracks_holder layout: a LinearLayoutCompat root that also fills
 * tracksLayout, plus two TextViews found by id. Either inflate overload inflates the resource and
 * hands its root to bind. bind resolves tracksHeader, casts the root, then resolves viewAllButton.
 * It returns a binding only when both text views exist and otherwise throws with the missing id's
 * name. Because rootView and tracksLayout hold the same object, views added through one appear in
 * the other.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;

public final class ItemMusicLibraryTracksHolderBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final TextView tracksHeader;

    /**
     * Not looked up by id: bind stores the root view here.
     */
    @NonNull
    public final LinearLayoutCompat tracksLayout;

    @NonNull
    public final TextView viewAllButton;

    private ItemMusicLibraryTracksHolderBinding(@NonNull LinearLayoutCompat rootView,
                                                @NonNull TextView tracksHeader, @NonNull LinearLayoutCompat tracksLayout,
                                                @NonNull TextView viewAllButton) {
        this.rootView = rootView;
        this.tracksHeader = tracksHeader;
        this.tracksLayout = tracksLayout;
        this.viewAllButton = viewAllButton;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMusicLibraryTracksHolderBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the holder is neither attached nor given container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMusicLibraryTracksHolderBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is kept from attaching, so the result is the holder root and not the
        // parent. Attaching happens afterwards only on request, and then parent must be non-null.
        View root = inflater.inflate(R.layout.item_music_library_tracks_holder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMusicLibraryTracksHolderBinding bind(@NonNull View rootView) {
        // id keeps the view being looked up, so a missing one can be named in the error.
        int id;
        // A failed lookup breaks to the throw after the block. The return inside is reached only
        // when both text views are present.
        missingId: {
            id = R.id.tracksHeader;
            TextView tracksHeader = rootView.findViewById(id);
            if (tracksHeader == null) {
                break missingId;
            }

            // The root is cast without a null check because it came in as a non-null argument. A
            // root of another type throws ClassCastException here, after tracksHeader was already
            // found.
            LinearLayoutCompat tracksLayout = (LinearLayoutCompat) rootView;

            id = R.id.viewAllButton;
            // Example: with tracksHeader present but viewAllButton absent, id equals
            // R.id.viewAllButton at the break, so that entry is named in the error.
            TextView viewAllButton = rootView.findViewById(id);
            if (viewAllButton == null) {
                break missingId;
            }

            // The same root object is passed as both rootView and tracksLayout.
            return new ItemMusicLibraryTracksHolderBinding((LinearLayoutCompat) rootView,
                    tracksHeader, tracksLayout, viewAllButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
