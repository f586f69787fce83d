/*
 * Wraps a layout whose root view is itself the single TextView that is exposed as popup, so no
 * child has to be looked up by id. Both inflate overloads end in bind, which only checks the root
 * for null and then casts it.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class LayoutQuizPopupBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView popup;

    /**
     * rootView and popup receive the same object from bind.
     */
    private LayoutQuizPopupBinding(@NonNull TextView rootView, @NonNull TextView popup) {
        this.rootView = rootView;
        this.popup = popup;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutQuizPopupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutQuizPopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is kept off so that the inflater builds layout params from parent without adding
        // the view; a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_quiz_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutQuizPopupBinding bind(@NonNull View rootView) {
        // A null root fails here with the message "rootView", before any cast is attempted.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is not a TextView; otherwise both fields refer to
        // this one view.
        TextView popup = (TextView) rootView;

        return new LayoutQuizPopupBinding((TextView) rootView, popup);
    }
}
