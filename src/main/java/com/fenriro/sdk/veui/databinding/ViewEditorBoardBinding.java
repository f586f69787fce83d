/*
 * Binds a layout inflated directly into a parent supplied by the caller, exposing its single
 * delete image, with the parent itself kept as the root. bind does one id lookup and throws a
 * NullPointerException naming that id if the image is absent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class ViewEditorBoardBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView editorBoardDeleteImage;

    private ViewEditorBoardBinding(@NonNull View rootView,
            @NonNull ImageView editorBoardDeleteImage) {
        this.rootView = rootView;
        this.editorBoardDeleteImage = editorBoardDeleteImage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewEditorBoardBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The @NonNull annotation is not checked at runtime, so a null parent is rejected here
        // with the message "parent".
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches the content to parent, so bind is given parent and searches its subtree.
        inflater.inflate(R.layout.view_editor_board, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewEditorBoardBinding bind(@NonNull View rootView) {
        // With only one view, the failure is handled inline instead of inside a labeled block.
        int id = R.id.editorBoardDeleteImage;
        ImageView editorBoardDeleteImage = rootView.findViewById(id);
        if (editorBoardDeleteImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new ViewEditorBoardBinding(rootView, editorBoardDeleteImage);
    }
}
