/*
 * Maps the item_music_library_genre_cell layout onto fields: the ConstraintLayout root, an
 * AppCompatImageView cover and a TextView title. Either inflate path ends in bind. bind searches
 * the root's tree for each id in turn and constructs the binding only when both views exist.
 * Otherwise it throws with the resource name of the first missing id.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;

public final class ItemMusicLibraryGenreCellBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView genreCover;

    @NonNull
    public final TextView genreTitle;

    private ItemMusicLibraryGenreCellBinding(@NonNull ConstraintLayout rootView,
                                             @NonNull AppCompatImageView genreCover, @NonNull TextView genreTitle) {
        this.rootView = rootView;
        this.genreCover = genreCover;
        this.genreTitle = genreTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMusicLibraryGenreCellBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the inflated root has no container layout params and is left
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMusicLibraryGenreCellBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach false the inflater returns the genre cell root, which bind needs. Adding it
        // to parent afterwards gives the same result as letting the inflater attach it.
        View root = inflater.inflate(R.layout.item_music_library_genre_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMusicLibraryGenreCellBinding bind(@NonNull View rootView) {
        // id keeps the view being looked up, so a missing one can be named in the error.
        int id;
        // Breaking from this block skips the return, so only a failed lookup reaches the throw. id
        // tracks which lookup was running at that moment.
        missingId: {
            id = R.id.genreCover;
            AppCompatImageView genreCover = rootView.findViewById(id);
            if (genreCover == null) {
                break missingId;
            }

            id = R.id.genreTitle;
            // If genreCover was found but this search returns null, the break leaves id at
            // R.id.genreTitle and the message names genreTitle.
            TextView genreTitle = rootView.findViewById(id);
            if (genreTitle == null) {
                break missingId;
            }

            // The unchecked cast of the root throws ClassCastException when the layout's root is
            // not a ConstraintLayout.
            return new ItemMusicLibraryGenreCellBinding((ConstraintLayout) rootView, genreCover,
                    genreTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
