/*
 * Holds typed references to the views of a selected-media strip item: a constraint-layout root, a
 * delete button image, a duration label and a rounded thumbnail. Items are created through either
 * inflate overload or by binding an existing view. All paths converge on bind, which resolves the
 * three children by id in declaration order. It throws NullPointerException naming the first child
 * whose id is not found.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.gallery.R;

public final class ItemSelectedGalleryThumbnailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView selectedDeleteButton;

    @NonNull
    public final TextView selectedDurationLabelView;

    @NonNull
    public final RoundedImageView selectedThumbnailImageView;

    private ItemSelectedGalleryThumbnailBinding(@NonNull ConstraintLayout rootView,
                                                @NonNull ImageView selectedDeleteButton,
                                                @NonNull TextView selectedDurationLabelView,
                                                @NonNull RoundedImageView selectedThumbnailImageView) {
        this.rootView = rootView;
        this.selectedDeleteButton = selectedDeleteButton;
        this.selectedDurationLabelView = selectedDurationLabelView;
        this.selectedThumbnailImageView = selectedThumbnailImageView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSelectedGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces an item with no parent and no container layout params; it stays unattached
        // until the caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSelectedGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup parent,
                                                              boolean attachToParent) {
        // Attaching is done with addView after inflation rather than by the inflater, and needs a
        // non-null parent in that case.
        View root = inflater.inflate(R.layout.item_selected_gallery_thumbnail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSelectedGalleryThumbnailBinding bind(@NonNull View rootView) {
        int id;
        // Because id is updated before every findViewById, breaking out of the block leaves it
        // pointing at the failed lookup, which the error message then resolves to a resource name.
        missingId:
        {
            id = R.id.selectedDeleteButton;
            ImageView selectedDeleteButton = rootView.findViewById(id);
            if (selectedDeleteButton == null) {
                break missingId;
            }

            id = R.id.selectedDurationLabelView;
            TextView selectedDurationLabelView = rootView.findViewById(id);
            if (selectedDurationLabelView == null) {
                break missingId;
            }

            id = R.id.selectedThumbnailImageView;
            RoundedImageView selectedThumbnailImageView = rootView.findViewById(id);
            if (selectedThumbnailImageView == null) {
                break missingId;
            }
            // The cast assumes the layout root is a ConstraintLayout; a different root type fails
            // with ClassCastException.
            return new ItemSelectedGalleryThumbnailBinding((ConstraintLayout) rootView,
                    selectedDeleteButton, selectedDurationLabelView, selectedThumbnailImageView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
