/*
 * Holds typed references to the views of one gallery grid cell: a constraint-layout root, a
 * duration label, a numbered radio button, the frame that contains that button, and a rounded
 * thumbnail. The inflate overloads and a direct bind call all finish in bind. bind finds each
 * child by resource id, in declaration order, and returns the holder only when all four are
 * present. Otherwise it throws with the resource name of the first missing id.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.gallery.R;
import com.fenriro.sdk.gallery.ui.widget.RadioButtonWithNumber;

public final class ItemGalleryThumbnailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView durationLabelView;

    @NonNull
    public final RadioButtonWithNumber selectRadioBtn;

    /**
     * The radio button and the frame around it are kept as separate references, so callers can act
     * on either the button or its container.
     */
    @NonNull
    public final FrameLayout selectRadioBtnContainer;

    @NonNull
    public final RoundedImageView thumbnailImageView;

    private ItemGalleryThumbnailBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull TextView durationLabelView,
                                        @NonNull RadioButtonWithNumber selectRadioBtn,
                                        @NonNull FrameLayout selectRadioBtnContainer,
                                        @NonNull RoundedImageView thumbnailImageView) {
        this.rootView = rootView;
        this.durationLabelView = durationLabelView;
        this.selectRadioBtn = selectRadioBtn;
        this.selectRadioBtnContainer = selectRadioBtnContainer;
        this.thumbnailImageView = thumbnailImageView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates a detached cell with no container layout params; callers that need params should
        // pass the parent to the other overload.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // Inflates unattached and adds the root by hand when asked; parent supplies layout params
        // either way, and must be non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.item_gallery_thumbnail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemGalleryThumbnailBinding bind(@NonNull View rootView) {
        int id;
        // The id is assigned before each search, so the code after the labeled block can name the
        // exact view that was missing. Views later in the order are never checked once one is
        // missing.
        missingId:
        {
            id = R.id.durationLabelView;
            TextView durationLabelView = rootView.findViewById(id);
            if (durationLabelView == null) {
                break missingId;
            }

            id = R.id.selectRadioBtn;
            RadioButtonWithNumber selectRadioBtn = rootView.findViewById(id);
            if (selectRadioBtn == null) {
                break missingId;
            }

            id = R.id.selectRadioBtnContainer;
            FrameLayout selectRadioBtnContainer = rootView.findViewById(id);
            if (selectRadioBtnContainer == null) {
                break missingId;
            }

            id = R.id.thumbnailImageView;
            RoundedImageView thumbnailImageView = rootView.findViewById(id);
            if (thumbnailImageView == null) {
                break missingId;
            }
            // The root is cast to ConstraintLayout, which assumes the layout's top element has
            // that type; any other root throws ClassCastException.
            return new ItemGalleryThumbnailBinding((ConstraintLayout) rootView, durationLabelView, selectRadioBtn, selectRadioBtnContainer, thumbnailImageView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
