/*
 * Wraps the drafts popup layout: a root FrameLayout and two TextViews, one for delete and one for
 * edit. Both inflate overloads create the view tree and hand it to bind. bind looks up the delete
 * button and then the edit button, and on the first null lookup it throws a NullPointerException
 * that carries the resource name of that id.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class LayoutDraftsPopupBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView draftOptionsDeleteButton;

    @NonNull
    public final TextView draftOptionsEditButton;

    /**
     * Private; bind is the only caller, and it calls only after both buttons have been found.
     */
    private LayoutDraftsPopupBinding(@NonNull FrameLayout rootView,
            @NonNull TextView draftOptionsDeleteButton,
            @NonNull TextView draftOptionsEditButton) {
        this.rootView = rootView;
        this.draftOptionsDeleteButton = draftOptionsDeleteButton;
        this.draftOptionsEditButton = draftOptionsEditButton;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutDraftsPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces a detached root with no parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutDraftsPopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is given only so layout params can be generated; attach is forced off here and
        // done by hand afterwards. A true attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.layout_drafts_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutDraftsPopupBinding bind(@NonNull View rootView) {
        // On a missing view, control leaves the block with its id in `id`.
        int id;
        missingId: {
            id = R.id.draftOptionsDeleteButton;
            TextView draftOptionsDeleteButton = rootView.findViewById(id);
            if (draftOptionsDeleteButton == null) {
                break missingId;
            }

            id = R.id.draftOptionsEditButton;
            TextView draftOptionsEditButton = rootView.findViewById(id);
            if (draftOptionsEditButton == null) {
                break missingId;
            }

            // If the root is not a FrameLayout, this cast throws ClassCastException, and it does
            // so only after both child lookups have passed.
            return new LayoutDraftsPopupBinding((FrameLayout) rootView, draftOptionsDeleteButton,
                    draftOptionsEditButton);
        }
        // If delete is found but edit is not, id was last set to the edit button's id, so that is
        // the name reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
