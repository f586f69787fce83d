/*
 * Binds the music library error layout, of which only the root FrameLayout is exposed. Both
 * inflate overloads end in bind, which looks up no ids, so it can't fail on a missing view the way
 * the content binding can.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fenriro.sdk.audiobrowser.R;

/**
 * Binding for R.layout.fragment_error_music_library. It binds only the root.
 */
public final class FragmentErrorMusicLibraryBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private FragmentErrorMusicLibraryBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentErrorMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentErrorMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached and then added by hand. Calling with attachToParent true
        // therefore needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_error_music_library, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentErrorMusicLibraryBinding bind(@NonNull View rootView) {
        // This is only a cast. A root of any other type than FrameLayout throws a
        // ClassCastException.
        return new FragmentErrorMusicLibraryBinding((FrameLayout) rootView);
    }
}
