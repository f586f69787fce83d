/*
 * Holds typed references to the views of an inflated album list item: the root frame, an
 * image-count label, a rounded thumbnail and a title label. Both inflate overloads and a direct
 * bind call end in bind. bind looks up each child by resource id and builds an immutable holder.
 * If a child is absent, the lookup stops and throws with the resource name of that id.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.gallery.R;

/**
 * @noinspection unused
 */
public final class ItemAlbumBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView albumItemImagesCountView;

    @NonNull
    public final RoundedImageView albumItemThumbnailView;

    @NonNull
    public final TextView albumItemTitleView;

    private ItemAlbumBinding(@NonNull FrameLayout rootView,
                             @NonNull TextView albumItemImagesCountView,
                             @NonNull RoundedImageView albumItemThumbnailView,
                             @NonNull TextView albumItemTitleView) {
        this.rootView = rootView;
        this.albumItemImagesCountView = albumItemImagesCountView;
        this.albumItemThumbnailView = albumItemThumbnailView;
        this.albumItemTitleView = albumItemTitleView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAlbumBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the view itself afterwards; parent is
        // still passed so its layout params are applied. When attachToParent is true, parent must
        // be non-null or addView throws.
        View root = inflater.inflate(R.layout.item_album, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAlbumBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so a break out of the labeled block leaves id
        // naming the view that was not found. Lookups run in field order, so only the first
        // missing view is reported.
        missingId:
        {
            id = R.id.albumItemImagesCountView;
            TextView albumItemImagesCountView = rootView.findViewById(id);
            if (albumItemImagesCountView == null) {
                break missingId;
            }

            id = R.id.albumItemThumbnailView;
            RoundedImageView albumItemThumbnailView = rootView.findViewById(id);
            if (albumItemThumbnailView == null) {
                break missingId;
            }

            id = R.id.albumItemTitleView;
            TextView albumItemTitleView = rootView.findViewById(id);
            if (albumItemTitleView == null) {
                break missingId;
            }
            // The cast requires the layout root to be a FrameLayout; any other root type throws
            // ClassCastException here.
            return new ItemAlbumBinding((FrameLayout) rootView, albumItemImagesCountView, albumItemThumbnailView,
                    albumItemTitleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
