/*
 * Wraps the item_timer_entry layout, which is one TextView with no children to look up. Both
 * inflate overloads end in bind, which rejects null and casts the view. getRoot returns that
 * TextView, so callers set text or listeners on it directly.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;

public final class ItemTimerEntryBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private ItemTimerEntryBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTimerEntryBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Any view other than a TextView fails this cast with ClassCastException rather than with
        // the null-check message.
        return new ItemTimerEntryBinding((TextView) rootView);
    }

    @NonNull
    public static ItemTimerEntryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTimerEntryBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup root,
            boolean attachToRoot
    ) {
        // The parent is used only for layout params here; attaching is done separately by addView,
        // and only when attachToRoot is true.
        View view = inflater.inflate(R.layout.item_timer_entry, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }
}
