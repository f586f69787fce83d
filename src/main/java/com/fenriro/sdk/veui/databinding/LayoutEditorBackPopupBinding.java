/*
 * Wraps the editor's back popup layout, whose root ConstraintLayout holds a discard-changes
 * TextView and an update-draft TextView. Inflation goes through the inflate overloads, which both
 * finish in bind. bind finds the discard button and then the update button. On the first null
 * lookup it stops and throws a NullPointerException whose message gives that view's resource name,
 * so no binding is made with a missing view.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class LayoutEditorBackPopupBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView editorDiscardChangesButton;

    @NonNull
    public final TextView editorUpdateDraftButton;

    /**
     * Private; bind constructs the instance only once both buttons have been found.
     */
    private LayoutEditorBackPopupBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView editorDiscardChangesButton,
            @NonNull TextView editorUpdateDraftButton) {
        this.rootView = rootView;
        this.editorDiscardChangesButton = editorDiscardChangesButton;
        this.editorUpdateDraftButton = editorUpdateDraftButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutEditorBackPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root has no parent-generated layout params and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutEditorBackPopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attach set to false gives the root layout params suited to
        // parent; the explicit addView below does the attaching. parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.layout_editor_back_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutEditorBackPopupBinding bind(@NonNull View rootView) {
        // On a missing view, control leaves the block with its id in `id`.
        int id;
        missingId: {
            id = R.id.editorDiscardChangesButton;
            TextView editorDiscardChangesButton = rootView.findViewById(id);
            if (editorDiscardChangesButton == null) {
                break missingId;
            }

            id = R.id.editorUpdateDraftButton;
            TextView editorUpdateDraftButton = rootView.findViewById(id);
            if (editorUpdateDraftButton == null) {
                break missingId;
            }

            // The ConstraintLayout cast is reached only after both lookups succeed; a root of
            // another type throws ClassCastException here.
            return new LayoutEditorBackPopupBinding((ConstraintLayout) rootView,
                    editorDiscardChangesButton, editorUpdateDraftButton);
        }
        // The message reports whichever id was assigned last before the break; if the discard
        // button is absent, the update button is never searched for, and the discard id is named.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
