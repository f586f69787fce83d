/*
 * Gives typed access to the item_music_library_collection_cell layout: a ConstraintLayout root
 * holding an AppCompatImageView cover and a TextView name. inflate builds the views from the
 * layout resource and hands the root to bind. bind resolves both children by id and wraps them
 * with the root in an instance. If either child is absent, bind throws a NullPointerException
 * naming its id, so a returned binding always has all three views.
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

public final class ItemMusicLibraryCollectionCellBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView collectionCover;

    @NonNull
    public final TextView collectionName;

    private ItemMusicLibraryCollectionCellBinding(@NonNull ConstraintLayout rootView,
                                                  @NonNull AppCompatImageView collectionCover, @NonNull TextView collectionName) {
        this.rootView = rootView;
        this.collectionCover = collectionCover;
        this.collectionName = collectionName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMusicLibraryCollectionCellBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form: no parent, so the root has no container layout params and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMusicLibraryCollectionCellBinding inflate(@NonNull LayoutInflater inflater,
                                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is passed as false here so the return value is the cell root. The
        // caller's flag is honoured just below by addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.item_music_library_collection_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMusicLibraryCollectionCellBinding bind(@NonNull View rootView) {
        // id keeps the view being looked up, so a missing one can be named in the error.
        int id;
        // Lookups run in field order. The first null jumps past the return to the throw. Example:
        // if collectionCover is missing, id still holds R.id.collectionCover and collectionName is
        // never searched.
        missingId: {
            id = R.id.collectionCover;
            AppCompatImageView collectionCover = rootView.findViewById(id);
            if (collectionCover == null) {
                break missingId;
            }

            id = R.id.collectionName;
            TextView collectionName = rootView.findViewById(id);
            if (collectionName == null) {
                break missingId;
            }

            // The root itself is cast, so a root that is not a ConstraintLayout throws
            // ClassCastException rather than the missing-view error.
            return new ItemMusicLibraryCollectionCellBinding((ConstraintLayout) rootView,
                    collectionCover, collectionName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
