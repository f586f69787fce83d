/*
 * Binds the album list layout, whose FrameLayout root is exposed both as the root and as the
 * albums parent view. Only the RecyclerView child is looked up by id. A missing RecyclerView
 * throws with its resource name.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.gallery.R;

/**
 * @noinspection unused
 */
public final class ViewAlbumsListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Refers to the same object as rootView; bind assigns both from the one root view.
     */
    @NonNull
    public final FrameLayout albumsParentView;

    @NonNull
    public final RecyclerView albumsRecyclerView;

    private ViewAlbumsListBinding(@NonNull FrameLayout rootView,
                                  @NonNull FrameLayout albumsParentView,
                                  @NonNull RecyclerView albumsRecyclerView) {
        this.rootView = rootView;
        this.albumsParentView = albumsParentView;
        this.albumsRecyclerView = albumsRecyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewAlbumsListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewAlbumsListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added by hand if requested; parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.view_albums_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewAlbumsListBinding bind(@NonNull View rootView) {
        // No lookup is done here: the parent view is the root itself, so the cast fails with
        // ClassCastException if the layout root is not a FrameLayout.
        FrameLayout albumsParentView = (FrameLayout) rootView;

        int id = R.id.albumsRecyclerView;
        RecyclerView albumsRecyclerView = rootView.findViewById(id);
        if (albumsRecyclerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new ViewAlbumsListBinding((FrameLayout) rootView, albumsParentView, albumsRecyclerView);
    }
}
