/*
 * Holds direct references to the views of the item_category layout, so callers read them as fields
 * instead of searching the view tree each time. Both inflate overloads create the layout and pass
 * its root to bind. bind looks up each child by id and builds the instance. Code that already has
 * an inflated view can call bind directly. An instance exists only when every looked-up view was
 * found.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;

public final class ItemCategoryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView categoryImageView;

    @NonNull
    public final TextView categoryName;

    private ItemCategoryBinding(@NonNull ConstraintLayout rootView,
                                @NonNull ImageView categoryImageView, @NonNull TextView categoryName) {
        this.rootView = rootView;
        this.categoryImageView = categoryImageView;
        this.categoryName = categoryName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attaching later lets the inflater build layout params for that
        // container and still return the inflated root rather than the parent. When attachToParent
        // is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.item_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCategoryBinding bind(@NonNull View rootView) {
        // id keeps the view being looked up, so a missing one can be named in the error.
        int id;
        // Each miss breaks out to the throw below, and only a full set reaches the return. For
        // example, if categoryImageView is found but categoryName is not, id still holds
        // R.id.categoryName at the break, so the error names that entry.
        missingId: {
            id = R.id.categoryImageView;
            ImageView categoryImageView = rootView.findViewById(id);
            if (categoryImageView == null) {
                break missingId;
            }

            id = R.id.categoryName;
            TextView categoryName = rootView.findViewById(id);
            if (categoryName == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ConstraintLayout.
            return new ItemCategoryBinding((ConstraintLayout) rootView, categoryImageView,
                    categoryName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
