/*
 * Gives typed references to the audio browser fragment's views. inflate inflates the layout and
 * passes its root to bind. bind looks up the twelve child views by id in a fixed order and builds
 * the binding only when all are found. If any lookup returns null, bind throws
 * NullPointerException naming that view's resource. The root must be a LinearLayout, since bind
 * casts it.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.core.ui.widget.EditorSearchView;

/**
 * Binding for R.layout.fragment_audio_browser. All views are required, so its fields are never null.
 */
public final class FragmentAudioBrowserBinding implements ViewBinding {
    /**
     * The inflated layout's root, returned by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView audioBrowserTitleView;

    @NonNull
    public final ImageView audioBrowserCloseView;

    @NonNull
    public final ImageView audioBrowserLibraryView;

    @NonNull
    public final LinearLayout audioBrowserCameraTrackContainer;

    @NonNull
    public final TextView audioBrowserCameraTrackName;

    @NonNull
    public final ImageView audioBrowserCameraTrackResetBtn;

    @NonNull
    public final EditorSearchView audioBrowserTrackSearch;

    @NonNull
    public final RecyclerView audioBrowserTrackList;

    @NonNull
    public final TextView errorView;

    @NonNull
    public final LinearLayout audioBrowserConnectionErrorView;

    @NonNull
    public final TextView audioBrowserConnectionErrorBtn;

    @NonNull
    public final ProgressBar audioBrowserConnectionErrorProgressBar;

    /**
     * Private, so instances come only from bind, after every view has been found.
     */
    private FragmentAudioBrowserBinding(@NonNull LinearLayout rootView,
            @NonNull TextView audioBrowserTitleView,
            @NonNull ImageView audioBrowserCloseView,
            @NonNull ImageView audioBrowserLibraryView,
            @NonNull LinearLayout audioBrowserCameraTrackContainer,
            @NonNull TextView audioBrowserCameraTrackName,
            @NonNull ImageView audioBrowserCameraTrackResetBtn,
            @NonNull EditorSearchView audioBrowserTrackSearch,
            @NonNull RecyclerView audioBrowserTrackList,
            @NonNull TextView errorView,
            @NonNull LinearLayout audioBrowserConnectionErrorView,
            @NonNull TextView audioBrowserConnectionErrorBtn,
            @NonNull ProgressBar audioBrowserConnectionErrorProgressBar) {
        this.rootView = rootView;
        this.audioBrowserTitleView = audioBrowserTitleView;
        this.audioBrowserCloseView = audioBrowserCloseView;
        this.audioBrowserLibraryView = audioBrowserLibraryView;
        this.audioBrowserCameraTrackContainer = audioBrowserCameraTrackContainer;
        this.audioBrowserCameraTrackName = audioBrowserCameraTrackName;
        this.audioBrowserCameraTrackResetBtn = audioBrowserCameraTrackResetBtn;
        this.audioBrowserTrackSearch = audioBrowserTrackSearch;
        this.audioBrowserTrackList = audioBrowserTrackList;
        this.errorView = errorView;
        this.audioBrowserConnectionErrorView = audioBrowserConnectionErrorView;
        this.audioBrowserConnectionErrorBtn = audioBrowserConnectionErrorBtn;
        this.audioBrowserConnectionErrorProgressBar = audioBrowserConnectionErrorProgressBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout parameters are not resolved against a container and it is
     * attached nowhere.
     */
    @NonNull
    public static FragmentAudioBrowserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAudioBrowserBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached, and the parent only supplies layout
        // parameters; attaching happens in a separate step below.
        View root = inflater.inflate(R.layout.fragment_audio_browser, parent, false);
        if (attachToParent) {
            // The root is added before bind runs, so if a view is missing, the exception comes
            // after the root is already in the parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAudioBrowserBinding bind(@NonNull View rootView) {
        // Holds the id of the latest lookup, so that after a break the error names the view that
        // was not found.
        int id;
        // The labelled block lets any failed lookup jump straight to the throw after it, skipping
        // the constructor.
        missingId: {
            // Lookups run in this order, and the first missing view stops the rest.
            id = R.id.audioBrowserTitleView;
            TextView audioBrowserTitleView = rootView.findViewById(id);
            if (audioBrowserTitleView == null) {
                break missingId;
            }

            id = R.id.audioBrowserCloseView;
            ImageView audioBrowserCloseView = rootView.findViewById(id);
            if (audioBrowserCloseView == null) {
                break missingId;
            }

            id = R.id.audioBrowserLibraryView;
            ImageView audioBrowserLibraryView = rootView.findViewById(id);
            if (audioBrowserLibraryView == null) {
                break missingId;
            }

            id = R.id.audioBrowserCameraTrackContainer;
            LinearLayout audioBrowserCameraTrackContainer = rootView.findViewById(id);
            if (audioBrowserCameraTrackContainer == null) {
                break missingId;
            }

            id = R.id.audioBrowserCameraTrackName;
            TextView audioBrowserCameraTrackName = rootView.findViewById(id);
            if (audioBrowserCameraTrackName == null) {
                break missingId;
            }

            id = R.id.audioBrowserCameraTrackResetBtn;
            ImageView audioBrowserCameraTrackResetBtn = rootView.findViewById(id);
            if (audioBrowserCameraTrackResetBtn == null) {
                break missingId;
            }

            // Expects the project's own EditorSearchView at this id; a view of another class there
            // would fail the assignment with ClassCastException.
            id = R.id.audioBrowserTrackSearch;
            EditorSearchView audioBrowserTrackSearch = rootView.findViewById(id);
            if (audioBrowserTrackSearch == null) {
                break missingId;
            }

            id = R.id.audioBrowserTrackList;
            RecyclerView audioBrowserTrackList = rootView.findViewById(id);
            if (audioBrowserTrackList == null) {
                break missingId;
            }

            id = R.id.errorView;
            TextView errorView = rootView.findViewById(id);
            if (errorView == null) {
                break missingId;
            }

            id = R.id.audioBrowserConnectionErrorView;
            LinearLayout audioBrowserConnectionErrorView = rootView.findViewById(id);
            if (audioBrowserConnectionErrorView == null) {
                break missingId;
            }

            id = R.id.audioBrowserConnectionErrorBtn;
            TextView audioBrowserConnectionErrorBtn = rootView.findViewById(id);
            if (audioBrowserConnectionErrorBtn == null) {
                break missingId;
            }

            id = R.id.audioBrowserConnectionErrorProgressBar;
            ProgressBar audioBrowserConnectionErrorProgressBar = rootView.findViewById(id);
            if (audioBrowserConnectionErrorProgressBar == null) {
                break missingId;
            }

            // Reached only when all twelve lookups succeeded. The cast throws ClassCastException
            // if the layout's root is not a LinearLayout.
            return new FragmentAudioBrowserBinding((LinearLayout) rootView, audioBrowserTitleView, audioBrowserCloseView, audioBrowserLibraryView, audioBrowserCameraTrackContainer, audioBrowserCameraTrackName, audioBrowserCameraTrackResetBtn, audioBrowserTrackSearch, audioBrowserTrackList, errorView, audioBrowserConnectionErrorView, audioBrowserConnectionErrorBtn, audioBrowserConnectionErrorProgressBar);
        }
        // getResourceName gives the full name in the package:type/entry form, so the message
        // identifies the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

