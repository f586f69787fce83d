/*
 * Wraps the inflated trimmer action button layout, holding its root ConstraintLayout and the icon
 * and label views found inside it. Callers can inflate through either inflate overload, both of
 * which end in bind, or they can call bind directly on a view they already have. bind looks up
 * each required child by id in a fixed order, icon first. If a lookup returns null, it throws a
 * NullPointerException that names that id, so a partially filled binding is never returned.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class ItemTrimmerActionButtonBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView trimmerActionButtonIcon;

    @NonNull
    public final AppCompatTextView trimmerActionButtonLabel;

    /**
     * Private, so every instance comes from bind after both children have been checked to be
     * non-null.
     */
    private ItemTrimmerActionButtonBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView trimmerActionButtonIcon,
            @NonNull AppCompatTextView trimmerActionButtonLabel) {
        this.rootView = rootView;
        this.trimmerActionButtonIcon = trimmerActionButtonIcon;
        this.trimmerActionButtonLabel = trimmerActionButtonLabel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTrimmerActionButtonBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a parent and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTrimmerActionButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while forcing attach to false lets the inflater build the root's layout
        // params from parent without adding it; the attach is done separately below. When
        // attachToParent is true, parent must be non-null, because addView is called on it.
        View root = inflater.inflate(R.layout.item_trimmer_action_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTrimmerActionButtonBinding bind(@NonNull View rootView) {
        // On a missing view, control leaves the block with its id in `id`.
        int id;
        missingId: {
            id = R.id.trimmerActionButtonIcon;
            ImageView trimmerActionButtonIcon = rootView.findViewById(id);
            if (trimmerActionButtonIcon == null) {
                break missingId;
            }

            id = R.id.trimmerActionButtonLabel;
            AppCompatTextView trimmerActionButtonLabel = rootView.findViewById(id);
            if (trimmerActionButtonLabel == null) {
                break missingId;
            }

            // The cast runs only after both lookups succeed; a root that is not a ConstraintLayout
            // fails here with ClassCastException rather than with the missing-view exception.
            return new ItemTrimmerActionButtonBinding((ConstraintLayout) rootView,
                    trimmerActionButtonIcon, trimmerActionButtonLabel);
        }
        // id still holds the last id tried, so the message names the first view that was missing;
        // for example, with the icon found and the label absent, it names
        // trimmerActionButtonLabel's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
