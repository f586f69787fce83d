/*
 * Gives typed access to the views of the gallery pager layout, including the ConstraintLayout
 * helpers (groups and a barrier), so callers read fields instead of repeating ID lookups. A
 * binding comes either from inflate, which builds R.layout.fragment_gallery_pager and hands the
 * result to bind, or from bind called directly on an existing view. bind looks up sixteen children
 * by ID in a fixed order and stops at the first one missing, reporting that view's resource name
 * in a NullPointerException. The private constructor runs only after every lookup has succeeded,
 * so no field of a built binding is null.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.fenriro.sdk.gallery.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentGalleryPagerBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView autocutButtonView;

    /**
     * A ConstraintLayout Group, which in that library sets visibility for its referenced views
     * together. Like every other field, it must exist in the layout for bind to succeed.
     */
    @NonNull
    public final Group autocutGroup;

    @NonNull
    public final TextView autocutNextButtonView;

    /**
     * A ConstraintLayout Barrier, which takes its position from the edge of the views it
     * references. It is bound even though it draws nothing.
     */
    @NonNull
    public final Barrier bottomBarrier;

    @NonNull
    public final Group commonBottomButtonsGroup;

    @NonNull
    public final FrameLayout galleryAlbumsListContainer;

    @NonNull
    public final AppCompatImageView galleryBackView;

    @NonNull
    public final TextView galleryNextButtonView;

    /**
     * Typed as plain View, so callers get only View methods unless they cast it.
     */
    @NonNull
    public final View galleryNextParentView;

    /**
     * Not found by ID: bind sets it to the root view, so it is the same object as rootView.
     */
    @NonNull
    public final ConstraintLayout galleryParentView;

    @NonNull
    public final TextView gallerySelectionDescription;

    @NonNull
    public final TabLayout galleryTabs;

    @NonNull
    public final ImageView galleryTitleArrowView;

    @NonNull
    public final TextView galleryTitleView;

    @NonNull
    public final LinearLayout galleryTitleViewContainer;

    @NonNull
    public final ViewPager2 galleryViewPager;

    @NonNull
    public final RecyclerView selectedItemsRecyclerView;

    /**
     * Private, so instances come only from bind, which passes views it has already found. The
     * parameter order must stay in step with the constructor call at the end of bind, since
     * several neighbouring parameters share a type and a swap would still compile.
     */
    private FragmentGalleryPagerBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull TextView autocutButtonView,
                                        @NonNull Group autocutGroup,
                                        @NonNull TextView autocutNextButtonView,
                                        @NonNull Barrier bottomBarrier,
                                        @NonNull Group commonBottomButtonsGroup,
                                        @NonNull FrameLayout galleryAlbumsListContainer,
                                        @NonNull AppCompatImageView galleryBackView,
                                        @NonNull TextView galleryNextButtonView,
                                        @NonNull View galleryNextParentView,
                                        @NonNull ConstraintLayout galleryParentView,
                                        @NonNull TextView gallerySelectionDescription,
                                        @NonNull TabLayout galleryTabs,
                                        @NonNull ImageView galleryTitleArrowView,
                                        @NonNull TextView galleryTitleView,
                                        @NonNull LinearLayout galleryTitleViewContainer,
                                        @NonNull ViewPager2 galleryViewPager,
                                        @NonNull RecyclerView selectedItemsRecyclerView) {
        this.rootView = rootView;
        this.autocutButtonView = autocutButtonView;
        this.autocutGroup = autocutGroup;
        this.autocutNextButtonView = autocutNextButtonView;
        this.bottomBarrier = bottomBarrier;
        this.commonBottomButtonsGroup = commonBottomButtonsGroup;
        this.galleryAlbumsListContainer = galleryAlbumsListContainer;
        this.galleryBackView = galleryBackView;
        this.galleryNextButtonView = galleryNextButtonView;
        this.galleryNextParentView = galleryNextParentView;
        this.galleryParentView = galleryParentView;
        this.gallerySelectionDescription = gallerySelectionDescription;
        this.galleryTabs = galleryTabs;
        this.galleryTitleArrowView = galleryTitleArrowView;
        this.galleryTitleView = galleryTitleView;
        this.galleryTitleViewContainer = galleryTitleViewContainer;
        this.galleryViewPager = galleryViewPager;
        this.selectedItemsRecyclerView = selectedItemsRecyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGalleryPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it.
     */
    @NonNull
    public static FragmentGalleryPagerBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // attachToRoot is false here, so parent only shapes the layout params. Attaching, when
        // asked for, is done explicitly below.
        View root = inflater.inflate(R.layout.fragment_gallery_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGalleryPagerBinding bind(@NonNull View rootView) {
        // Holds the ID being looked up. When a break leaves the labeled block, this value
        // identifies the missing view for the exception message.
        int id;
        missingId:
        {
            id = R.id.autocutButtonView;
            TextView autocutButtonView = rootView.findViewById(id);
            if (autocutButtonView == null) {
                break missingId;
            }

            id = R.id.autocutGroup;
            Group autocutGroup = rootView.findViewById(id);
            if (autocutGroup == null) {
                break missingId;
            }

            id = R.id.autocutNextButtonView;
            TextView autocutNextButtonView = rootView.findViewById(id);
            if (autocutNextButtonView == null) {
                break missingId;
            }

            id = R.id.bottomBarrier;
            Barrier bottomBarrier = rootView.findViewById(id);
            if (bottomBarrier == null) {
                break missingId;
            }

            id = R.id.commonBottomButtonsGroup;
            Group commonBottomButtonsGroup = rootView.findViewById(id);
            if (commonBottomButtonsGroup == null) {
                break missingId;
            }

            id = R.id.galleryAlbumsListContainer;
            FrameLayout galleryAlbumsListContainer = rootView.findViewById(id);
            if (galleryAlbumsListContainer == null) {
                break missingId;
            }

            id = R.id.galleryBackView;
            AppCompatImageView galleryBackView = rootView.findViewById(id);
            if (galleryBackView == null) {
                break missingId;
            }

            id = R.id.galleryNextButtonView;
            TextView galleryNextButtonView = rootView.findViewById(id);
            if (galleryNextButtonView == null) {
                break missingId;
            }

            // The ID is assigned inside the call expression, so, as with the separate assignments,
            // id names this view if the lookup fails.
            View galleryNextParentView = rootView.findViewById(id = R.id.galleryNextParentView);
            if (galleryNextParentView == null) {
                break missingId;
            }

            // A cast, not a lookup. If the root is not a ConstraintLayout, it throws
            // ClassCastException, and the later lookups never run.
            ConstraintLayout galleryParentView = (ConstraintLayout) rootView;

            id = R.id.gallerySelectionDescription;
            TextView gallerySelectionDescription = rootView.findViewById(id);
            if (gallerySelectionDescription == null) {
                break missingId;
            }

            id = R.id.galleryTabs;
            TabLayout galleryTabs = rootView.findViewById(id);
            if (galleryTabs == null) {
                break missingId;
            }

            id = R.id.galleryTitleArrowView;
            ImageView galleryTitleArrowView = rootView.findViewById(id);
            if (galleryTitleArrowView == null) {
                break missingId;
            }

            id = R.id.galleryTitleView;
            TextView galleryTitleView = rootView.findViewById(id);
            if (galleryTitleView == null) {
                break missingId;
            }

            id = R.id.galleryTitleViewContainer;
            LinearLayout galleryTitleViewContainer = rootView.findViewById(id);
            if (galleryTitleViewContainer == null) {
                break missingId;
            }

            id = R.id.galleryViewPager;
            ViewPager2 galleryViewPager = rootView.findViewById(id);
            if (galleryViewPager == null) {
                break missingId;
            }

            id = R.id.selectedItemsRecyclerView;
            RecyclerView selectedItemsRecyclerView = rootView.findViewById(id);
            if (selectedItemsRecyclerView == null) {
                break missingId;
            }

            // Every lookup has succeeded by this point. rootView goes in twice: once as the root
            // and once, already cast, as galleryParentView.
            return new FragmentGalleryPagerBinding((ConstraintLayout) rootView, autocutButtonView,
                    autocutGroup, autocutNextButtonView, bottomBarrier, commonBottomButtonsGroup,
                    galleryAlbumsListContainer, galleryBackView, galleryNextButtonView,
                    galleryNextParentView, galleryParentView, gallerySelectionDescription, galleryTabs,
                    galleryTitleArrowView, galleryTitleView, galleryTitleViewContainer,
                    galleryViewPager, selectedItemsRecyclerView);
        }
        // Reached only through a break. The resource name of the failed ID becomes the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
