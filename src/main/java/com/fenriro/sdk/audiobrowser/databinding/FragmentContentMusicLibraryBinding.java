/*
 * Binds the music library content layout, which holds a list and a circular progress indicator
 * inside a FrameLayout root. Both inflate overloads end in bind, and bind also works on a view
 * inflated elsewhere. bind finds each required view by id and keeps it in a field. If a view is
 * missing, bind throws right away with that view's resource name, so the binding never holds a
 * null view.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Binding for R.layout.fragment_content_music_library. All views are required, so its fields are never null.
 */
public final class FragmentContentMusicLibraryBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView contentRecycler;

    @NonNull
    public final CircularProgressIndicator progressBar;

    private FragmentContentMusicLibraryBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView contentRecycler,
            @NonNull CircularProgressIndicator progressBar) {
        this.rootView = rootView;
        this.contentRecycler = contentRecycler;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentContentMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentContentMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToParent false even when attaching. The view gets
        // layout params from parent but is added by hand below. A null parent with attachToParent
        // true therefore throws a NullPointerException at addView.
        View root = inflater.inflate(R.layout.fragment_content_music_library, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentContentMusicLibraryBinding bind(@NonNull View rootView) {
        int id;
        // This is a labeled block. Each failed lookup breaks out with id still set to the missing
        // view, so the single throw after the block names whichever check failed first. The
        // recycler is checked before the progress bar.
        missingId: {
            id = R.id.contentRecycler;
            RecyclerView contentRecycler = rootView.findViewById(id);
            if (contentRecycler == null) {
                break missingId;
            }

            id = R.id.progressBar;
            CircularProgressIndicator progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            // The cast expects the root view to be a FrameLayout. Any other root type throws a
            // ClassCastException here, not the missing-view error.
            return new FragmentContentMusicLibraryBinding((FrameLayout) rootView, contentRecycler, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

