/*
 * Binds view_time_line_split, a layout with no children to look up. bind only null-checks the view
 * it receives and exposes it both through getRoot and as splitView. inflate builds the view,
 * attaches it only on request, then binds it.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;

public final class ViewTimeLineSplitBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View splitView;

    private ViewTimeLineSplitBinding(@NonNull View rootView, @NonNull View splitView) {
        this.rootView = rootView;
        this.splitView = splitView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewTimeLineSplitBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewTimeLineSplitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params here; attaching happens afterwards through
        // addView when attachToParent is true.
        View root = inflater.inflate(R.layout.view_time_line_split, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewTimeLineSplitBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // splitView is the root itself, so both fields always refer to one view and any View type
        // is accepted without a cast failure.
        View splitView = (View) rootView;

        return new ViewTimeLineSplitBinding(rootView, splitView);
    }
}
