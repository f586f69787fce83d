/*
 * Gives field access to the thirteen child views of the item_music_library_track layout under its
 * ConstraintLayout root. The children include two FrameLayouts, two CircularProgressIndicators,
 * three AppCompatImageButtons, two AppCompatImageViews, three TextViews and one plain View.
 * inflate creates the tree and passes its root to bind, which is the only caller of the private
 * constructor. bind looks up the children one by one in alphabetical order of their ids and stops
 * at the first absent one. So either every field is filled with a non-null view, or a
 * NullPointerException names the single id that failed. The layout must contain all thirteen ids,
 * each with a matching view type.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ItemMusicLibraryTrackBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout background;

    @NonNull
    public final FrameLayout buttonsContainer;

    /**
     * One of two progress indicators with the same type; each is found under its own id, so
     * swapping the ids in the layout would swap these fields silently.
     */
    @NonNull
    public final CircularProgressIndicator downloadProgress;

    @NonNull
    public final AppCompatImageView playStopView;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView title;

    @NonNull
    public final AppCompatImageButton trackAccept;

    @NonNull
    public final AppCompatImageButton trackBookmark;

    @NonNull
    public final AppCompatImageButton trackCancel;

    @NonNull
    public final AppCompatImageView trackCover;

    @NonNull
    public final TextView trackLength;

    /**
     * Looked up separately from downloadProgress, although both share the
     * CircularProgressIndicator type.
     */
    @NonNull
    public final CircularProgressIndicator trackProgress;

    /**
     * Typed as plain View, so any view class carrying the trackTapArea id satisfies the lookup.
     * Only absence makes bind fail.
     */
    @NonNull
    public final View trackTapArea;

    /**
     * Takes the root first and then the children in the same alphabetical order that bind uses.
     * Every argument is stored unchanged in its field.
     */
    private ItemMusicLibraryTrackBinding(@NonNull ConstraintLayout rootView,
                                         @NonNull FrameLayout background, @NonNull FrameLayout buttonsContainer,
                                         @NonNull CircularProgressIndicator downloadProgress,
                                         @NonNull AppCompatImageView playStopView, @NonNull TextView subtitle, @NonNull TextView title,
                                         @NonNull AppCompatImageButton trackAccept, @NonNull AppCompatImageButton trackBookmark,
                                         @NonNull AppCompatImageButton trackCancel, @NonNull AppCompatImageView trackCover,
                                         @NonNull TextView trackLength, @NonNull CircularProgressIndicator trackProgress,
                                         @NonNull View trackTapArea) {
        this.rootView = rootView;
        this.background = background;
        this.buttonsContainer = buttonsContainer;
        this.downloadProgress = downloadProgress;
        this.playStopView = playStopView;
        this.subtitle = subtitle;
        this.title = title;
        this.trackAccept = trackAccept;
        this.trackBookmark = trackBookmark;
        this.trackCancel = trackCancel;
        this.trackCover = trackCover;
        this.trackLength = trackLength;
        this.trackProgress = trackProgress;
        this.trackTapArea = trackTapArea;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMusicLibraryTrackBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates the track item with no parent container. The root gets no container layout
        // params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMusicLibraryTrackBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent false makes the inflater return the track root, which bind must receive.
        // Passing parent still lets its layout params apply. When the caller asks to attach,
        // parent must be non-null for addView.
        View root = inflater.inflate(R.layout.item_music_library_track, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMusicLibraryTrackBinding bind(@NonNull View rootView) {
        // id keeps the view being looked up, so a missing one can be named in the error.
        int id;
        // All thirteen searches share this block. The first null breaks out to the throw, and
        // later lookups are skipped. Only when every search succeeds does the return run, so the
        // throw is reached only with id set to a failed lookup.
        missingId: {
            id = R.id.background;
            // findViewById is generic and casts on assignment. A view with this id whose class is
            // not FrameLayout throws ClassCastException here, not the missing-view error. The same
            // holds for each typed lookup below.
            FrameLayout background = rootView.findViewById(id);
            if (background == null) {
                break missingId;
            }

            id = R.id.buttonsContainer;
            FrameLayout buttonsContainer = rootView.findViewById(id);
            if (buttonsContainer == null) {
                break missingId;
            }

            id = R.id.downloadProgress;
            CircularProgressIndicator downloadProgress = rootView.findViewById(id);
            if (downloadProgress == null) {
                break missingId;
            }

            id = R.id.playStopView;
            AppCompatImageView playStopView = rootView.findViewById(id);
            if (playStopView == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = rootView.findViewById(id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // Three button lookups follow in sequence. For example, if trackAccept exists but
            // trackBookmark does not, id is R.id.trackBookmark at the break and trackCancel is
            // never searched.
            id = R.id.trackAccept;
            AppCompatImageButton trackAccept = rootView.findViewById(id);
            if (trackAccept == null) {
                break missingId;
            }

            id = R.id.trackBookmark;
            AppCompatImageButton trackBookmark = rootView.findViewById(id);
            if (trackBookmark == null) {
                break missingId;
            }

            id = R.id.trackCancel;
            AppCompatImageButton trackCancel = rootView.findViewById(id);
            if (trackCancel == null) {
                break missingId;
            }

            id = R.id.trackCover;
            AppCompatImageView trackCover = rootView.findViewById(id);
            if (trackCover == null) {
                break missingId;
            }

            id = R.id.trackLength;
            TextView trackLength = rootView.findViewById(id);
            if (trackLength == null) {
                break missingId;
            }

            id = R.id.trackProgress;
            CircularProgressIndicator trackProgress = rootView.findViewById(id);
            if (trackProgress == null) {
                break missingId;
            }

            // Last lookup. Reaching the return after it means all thirteen views were found.
            id = R.id.trackTapArea;
            View trackTapArea = rootView.findViewById(id);
            if (trackTapArea == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the layout's root is not a
            // ConstraintLayout. Arguments follow the constructor's order.
            return new ItemMusicLibraryTrackBinding((ConstraintLayout) rootView, background,
                    buttonsContainer, downloadProgress, playStopView, subtitle, title, trackAccept,
                    trackBookmark, trackCancel, trackCover, trackLength, trackProgress, trackTapArea);
        }
        // getResourceName turns the integer id into its full package:type/entry name, so the
        // message shows which of the thirteen ids is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
