/*
 * Binds the layout_bg_effect layout, a ConstraintLayout holding an empty-state text, a gallery
 * RecyclerView, a permission button, a hint text, an open-gallery image button and a ThrobberView.
 * inflate creates the tree and hands its root to bind, which looks up each child by id in a fixed
 * order. bind either builds the binding with every view found or throws naming the first id that
 * is missing. The root is held twice, as rootView for getRoot and as
 * cameraOverlayEffectBgContainer.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.ThrobberView;

public final class LayoutBgEffectBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView bgEffectEmptyTextView;

    @NonNull
    public final RecyclerView bgEffectGalleryListView;

    @NonNull
    public final TextView bgEffectGalleryPermissionBtn;

    @NonNull
    public final TextView bgEffectHintView;

    @NonNull
    public final ImageView bgEffectOpenGalleryBtn;

    @NonNull
    public final ThrobberView bgEffectTrobber;

    /**
     * Same object as rootView: bind assigns the root to it instead of finding it by id, so it
     * cannot be reported missing.
     */
    @NonNull
    public final ConstraintLayout cameraOverlayEffectBgContainer;

    private LayoutBgEffectBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView bgEffectEmptyTextView,
            @NonNull RecyclerView bgEffectGalleryListView,
            @NonNull TextView bgEffectGalleryPermissionBtn,
            @NonNull TextView bgEffectHintView,
            @NonNull ImageView bgEffectOpenGalleryBtn,
            @NonNull ThrobberView bgEffectTrobber,
            @NonNull ConstraintLayout cameraOverlayEffectBgContainer) {
        this.rootView = rootView;
        this.bgEffectEmptyTextView = bgEffectEmptyTextView;
        this.bgEffectGalleryListView = bgEffectGalleryListView;
        this.bgEffectGalleryPermissionBtn = bgEffectGalleryPermissionBtn;
        this.bgEffectHintView = bgEffectHintView;
        this.bgEffectOpenGalleryBtn = bgEffectOpenGalleryBtn;
        this.bgEffectTrobber = bgEffectTrobber;
        this.cameraOverlayEffectBgContainer = cameraOverlayEffectBgContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutBgEffectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutBgEffectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the inflated root is added to it afterwards, and
        // only when attachToParent is true.
        View root = inflater.inflate(R.layout.layout_bg_effect, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutBgEffectBinding bind(@NonNull View rootView) {
        // On the first missing view, leaves the block with its id set for the error message.
        int id;
        missingId: {
            // Each lookup sets id before searching, so a break leaves the failing id behind; for
            // example, if bgEffectHintView is absent, the first three lookups succeed, id holds
            // R.id.bgEffectHintView, and the last two are never searched.
            id = R.id.bgEffectEmptyTextView;
            TextView bgEffectEmptyTextView = rootView.findViewById(id);
            if (bgEffectEmptyTextView == null) {
                break missingId;
            }

            id = R.id.bgEffectGalleryListView;
            RecyclerView bgEffectGalleryListView = rootView.findViewById(id);
            if (bgEffectGalleryListView == null) {
                break missingId;
            }

            id = R.id.bgEffectGalleryPermissionBtn;
            TextView bgEffectGalleryPermissionBtn = rootView.findViewById(id);
            if (bgEffectGalleryPermissionBtn == null) {
                break missingId;
            }

            id = R.id.bgEffectHintView;
            TextView bgEffectHintView = rootView.findViewById(id);
            if (bgEffectHintView == null) {
                break missingId;
            }

            id = R.id.bgEffectOpenGalleryBtn;
            ImageView bgEffectOpenGalleryBtn = rootView.findViewById(id);
            if (bgEffectOpenGalleryBtn == null) {
                break missingId;
            }

            id = R.id.bgEffectTrobber;
            ThrobberView bgEffectTrobber = rootView.findViewById(id);
            if (bgEffectTrobber == null) {
                break missingId;
            }

            // The container is the root itself, cast rather than found, so this step never breaks
            // out; a root that is not a ConstraintLayout fails here with ClassCastException
            // instead of the missing-view error.
            ConstraintLayout cameraOverlayEffectBgContainer = (ConstraintLayout) rootView;

            return new LayoutBgEffectBinding(
                    (ConstraintLayout) rootView,
                    bgEffectEmptyTextView,
                    bgEffectGalleryListView,
                    bgEffectGalleryPermissionBtn,
                    bgEffectHintView,
                    bgEffectOpenGalleryBtn,
                    bgEffectTrobber,
                    cameraOverlayEffectBgContainer);
        }
        // Reached only through a break, since the block otherwise returns; getResourceName turns
        // the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as NullPointerException with that name appended, not as a
        // checked exception, so callers are not forced to handle it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
