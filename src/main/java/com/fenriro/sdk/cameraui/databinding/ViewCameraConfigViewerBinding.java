/*
 * Binds view_camera_config_viewer, a LinearLayout holding a close image and a text view. inflate
 * builds the tree and hands its root to bind, which finds the close view and the text by id. bind
 * also treats the root LinearLayout as cameraConfigViewerParentView, so the binding holds the root
 * twice. A missing child stops bind with a NullPointerException naming that child's id.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;

public final class ViewCameraConfigViewerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView cameraConfigViewerCloseView;

    /**
     * Same object as rootView, taken from the root in bind rather than looked up, so it is always
     * present.
     */
    @NonNull
    public final LinearLayout cameraConfigViewerParentView;

    @NonNull
    public final TextView cameraConfigViewerText;

    private ViewCameraConfigViewerBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppCompatImageView cameraConfigViewerCloseView,
            @NonNull LinearLayout cameraConfigViewerParentView,
            @NonNull TextView cameraConfigViewerText) {
        this.rootView = rootView;
        this.cameraConfigViewerCloseView = cameraConfigViewerCloseView;
        this.cameraConfigViewerParentView = cameraConfigViewerParentView;
        this.cameraConfigViewerText = cameraConfigViewerText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewCameraConfigViewerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewCameraConfigViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only provides layout params during inflation; addView attaches the result
        // only when attachToParent is true.
        View root = inflater.inflate(R.layout.view_camera_config_viewer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewCameraConfigViewerBinding bind(@NonNull View rootView) {
        // On the first missing view, leaves the block with its id set for the error message.
        int id;
        missingId: {
            id = R.id.cameraConfigViewerCloseView;
            AppCompatImageView cameraConfigViewerCloseView = rootView.findViewById(id);
            if (cameraConfigViewerCloseView == null) {
                break missingId;
            }

            // This cast sits between the two lookups: a missing close view is reported before it
            // runs, while a root that is not a LinearLayout throws ClassCastException here before
            // the text is searched.
            LinearLayout cameraConfigViewerParentView = (LinearLayout) rootView;

            id = R.id.cameraConfigViewerText;
            TextView cameraConfigViewerText = rootView.findViewById(id);
            if (cameraConfigViewerText == null) {
                break missingId;
            }

            return new ViewCameraConfigViewerBinding((LinearLayout) rootView, cameraConfigViewerCloseView,
                    cameraConfigViewerParentView, cameraConfigViewerText);
        }
        // id holds whichever lookup broke out; for example, with the close view present but the
        // text absent, the message names cameraConfigViewerText.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
