/*
 * Binds the config viewer layout, whose root LinearLayout holds a close image and a text view. The
 * root is exposed twice, once through getRoot and once as editorConfigViewerParentView, and the
 * second reference comes from casting the root, not from an id lookup. Both inflate overloads end
 * in bind. bind checks for the close view first and the text view second, and it throws a
 * NullPointerException naming the first id that returned null.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class ViewEditorConfigViewerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView editorConfigViewerCloseView;

    /**
     * The same object as rootView; bind takes it by casting the root, so it can never be missing.
     */
    @NonNull
    public final LinearLayout editorConfigViewerParentView;

    @NonNull
    public final TextView editorConfigViewerText;

    private ViewEditorConfigViewerBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageView editorConfigViewerCloseView,
            @NonNull LinearLayout editorConfigViewerParentView,
            @NonNull TextView editorConfigViewerText) {
        this.rootView = rootView;
        this.editorConfigViewerCloseView = editorConfigViewerCloseView;
        this.editorConfigViewerParentView = editorConfigViewerParentView;
        this.editorConfigViewerText = editorConfigViewerText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewEditorConfigViewerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is detached and has no layout params derived from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewEditorConfigViewerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is forced off so that the inflater can build layout params from parent without
        // adding the root; the addView below attaches it when asked, and that call needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.view_editor_config_viewer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewEditorConfigViewerBinding bind(@NonNull View rootView) {
        // On a missing view, control leaves the block with its id in `id`.
        int id;
        missingId: {
            id = R.id.editorConfigViewerCloseView;
            AppCompatImageView editorConfigViewerCloseView = rootView.findViewById(id);
            if (editorConfigViewerCloseView == null) {
                break missingId;
            }

            // No null check here, because this view is the root itself; a root that is not a
            // LinearLayout throws ClassCastException at this point. id is left unchanged, so a
            // missing text view is still reported under its own id, which is set on the next line.
            LinearLayout editorConfigViewerParentView = (LinearLayout) rootView;

            id = R.id.editorConfigViewerText;
            TextView editorConfigViewerText = rootView.findViewById(id);
            if (editorConfigViewerText == null) {
                break missingId;
            }

            return new ViewEditorConfigViewerBinding((LinearLayout) rootView,
                    editorConfigViewerCloseView, editorConfigViewerParentView, editorConfigViewerText);
        }
        // For example, if the close view is found but the text view is not, id holds
        // R.id.editorConfigViewerText and that resource name is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
