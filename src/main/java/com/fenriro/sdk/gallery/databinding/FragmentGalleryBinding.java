/*
 * Gives typed access to the gallery fragment layout's views, so callers read fields instead of
 * repeating ID lookups. A binding comes either from inflate, which builds
 * R.layout.fragment_gallery and then calls bind, or from bind called directly on a view that
 * already holds that layout. bind looks up each required child by ID and, at the first one not
 * found, throws a NullPointerException naming it. Only when every lookup succeeds does it call the
 * private constructor, so each field of a built binding refers to a found view.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.ThrobberView;
import com.fenriro.sdk.gallery.R;

public final class FragmentGalleryBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView galleryEmptyDescriptionView;

    @NonNull
    public final TextView galleryEmptyTitleView;

    @NonNull
    public final LinearLayout galleryEmptyView;

    /**
     * Not looked up by ID: bind fills it with the root view itself, so it is the same object that
     * getRoot returns.
     */
    @NonNull
    public final ConstraintLayout galleryParentView;

    @NonNull
    public final RecyclerView galleryRecyclerView;

    @NonNull
    public final ThrobberView loadingTrobber;

    private FragmentGalleryBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull TextView galleryEmptyDescriptionView,
                                   @NonNull TextView galleryEmptyTitleView,
                                   @NonNull LinearLayout galleryEmptyView,
                                   @NonNull ConstraintLayout galleryParentView,
                                   @NonNull RecyclerView galleryRecyclerView,
                                   @NonNull ThrobberView loadingTrobber) {
        this.rootView = rootView;
        this.galleryEmptyDescriptionView = galleryEmptyDescriptionView;
        this.galleryEmptyTitleView = galleryEmptyTitleView;
        this.galleryEmptyView = galleryEmptyView;
        this.galleryParentView = galleryParentView;
        this.galleryRecyclerView = galleryRecyclerView;
        this.loadingTrobber = loadingTrobber;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it.
     */
    @NonNull
    public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, the inflater uses parent only to build fitting layout params
        // and does not attach. Attaching, when asked for, is done by the addView below, before
        // binding.
        View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGalleryBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress. A failed lookup leaves the labeled block with id
        // still set, so the exception after the block names that view.
        int id;
        missingId:
        {
            id = R.id.galleryEmptyDescriptionView;
            TextView galleryEmptyDescriptionView = rootView.findViewById(id);
            if (galleryEmptyDescriptionView == null) {
                break missingId;
            }

            id = R.id.galleryEmptyTitleView;
            TextView galleryEmptyTitleView = rootView.findViewById(id);
            if (galleryEmptyTitleView == null) {
                break missingId;
            }

            id = R.id.galleryEmptyView;
            LinearLayout galleryEmptyView = rootView.findViewById(id);
            if (galleryEmptyView == null) {
                break missingId;
            }

            // The root is cast rather than searched for. If the layout's root is not a
            // ConstraintLayout, this cast throws ClassCastException before the remaining lookups
            // run.
            ConstraintLayout galleryParentView = (ConstraintLayout) rootView;

            id = R.id.galleryRecyclerView;
            RecyclerView galleryRecyclerView = rootView.findViewById(id);
            if (galleryRecyclerView == null) {
                break missingId;
            }

            id = R.id.loadingTrobber;
            ThrobberView loadingTrobber = rootView.findViewById(id);
            if (loadingTrobber == null) {
                break missingId;
            }

            return new FragmentGalleryBinding((ConstraintLayout) rootView, galleryEmptyDescriptionView,
                    galleryEmptyTitleView, galleryEmptyView, galleryParentView, galleryRecyclerView,
                    loadingTrobber);
        }
        // Reached only through a break. The ID is turned into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
