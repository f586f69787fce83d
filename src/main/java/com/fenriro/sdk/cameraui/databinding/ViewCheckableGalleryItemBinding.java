/*
 * Binds view_checkable_gallery_item, whose views are inflated straight into a given parent rather
 * than under a root of their own. inflate adds them to parent and then binds parent itself. bind
 * finds durationView and thumbImageView by id and throws naming the first one missing. getRoot
 * returns whatever view was passed to bind.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.BorderedImageView;

import java.util.Objects;

public final class ViewCheckableGalleryItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView durationView;

    @NonNull
    public final BorderedImageView thumbImageView;

    private ViewCheckableGalleryItemBinding(
            @NonNull View rootView,
            @NonNull TextView durationView,
            @NonNull BorderedImageView thumbImageView
    ) {
        this.rootView = rootView;
        this.durationView = durationView;
        this.thumbImageView = thumbImageView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewCheckableGalleryItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent
    ) {
        // A parent is required here because there is no overload without one, and the two-argument
        // LayoutInflater.inflate attaches the inflated content to it.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.view_checkable_gallery_item, parent);
        // bind receives parent, not a separate inflated root, so getRoot returns parent and both
        // lookups search all of parent's descendants.
        return bind(parent);
    }

    @NonNull
    public static ViewCheckableGalleryItemBinding bind(@NonNull View rootView) {
        // On the first missing view, leaves the block with its id set for the error message.
        int id;
        missingId: {
            // durationView is searched first, so when both views are absent the error names
            // durationView.
            id = R.id.durationView;
            TextView durationView = rootView.findViewById(id);
            if (durationView == null) {
                break missingId;
            }

            id = R.id.thumbImageView;
            BorderedImageView thumbImageView = rootView.findViewById(id);
            if (thumbImageView == null) {
                break missingId;
            }

            return new ViewCheckableGalleryItemBinding((View) rootView, durationView, thumbImageView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
