/*
 * Wraps the item_speed_picker layout, whose root is a single TextView, so that inflate builds the
 * view and passes it to bind, which null-checks and casts it. getRoot then returns that same
 * TextView. There are no child lookups: the whole item is the root view.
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

public final class ItemSpeedPickerBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private ItemSpeedPickerBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSpeedPickerBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the view is not a TextView, so bind only accepts a
        // TextView such as this layout's root.
        return new ItemSpeedPickerBinding((TextView) rootView);
    }

    @NonNull
    public static ItemSpeedPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSpeedPickerBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup root,
            boolean attachToRoot
    ) {
        // Passing root with false lets the parent supply layout params without attaching; addView
        // then attaches only when attachToRoot is true.
        View view = inflater.inflate(R.layout.item_speed_picker, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }
}
