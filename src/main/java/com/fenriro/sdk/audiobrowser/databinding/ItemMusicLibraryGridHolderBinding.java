/*
 * Binds the item_music_library_grid_holder layout, whose LinearLayoutCompat root also serves as
 * gridHolderLayout. Three children — a GridLayout, a header TextView and a viewAllButton TextView
 * — are found by id under that root. inflate creates the tree and delegates to bind, which returns
 * an instance only when all three children exist. rootView and gridHolderLayout refer to the same
 * object, so changes made through either field show in both.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;

public final class ItemMusicLibraryGridHolderBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    /**
     * Not searched by id: bind fills it with the root view itself.
     */
    @NonNull
    public final LinearLayoutCompat gridHolderLayout;

    @NonNull
    public final GridLayout gridLayout;

    @NonNull
    public final TextView header;

    @NonNull
    public final TextView viewAllButton;

    private ItemMusicLibraryGridHolderBinding(@NonNull LinearLayoutCompat rootView,
                                              @NonNull LinearLayoutCompat gridHolderLayout, @NonNull GridLayout gridLayout,
                                              @NonNull TextView header, @NonNull TextView viewAllButton) {
        this.rootView = rootView;
        this.gridHolderLayout = gridHolderLayout;
        this.gridLayout = gridLayout;
        this.header = header;
        this.viewAllButton = viewAllButton;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMusicLibraryGridHolderBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent container and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMusicLibraryGridHolderBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, so it returns this layout's root instead of the
        // parent. When attachToParent is true the root is added by hand, and parent must then be
        // non-null.
        View root = inflater.inflate(R.layout.item_music_library_grid_holder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMusicLibraryGridHolderBinding bind(@NonNull View rootView) {
        // id keeps the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            // The root is cast directly, so there is no break here. A root of another type throws
            // ClassCastException before any id is assigned, and every later break comes after id
            // is set.
            LinearLayoutCompat gridHolderLayout = (LinearLayoutCompat) rootView;

            // Searches run as gridLayout, header, viewAllButton. For example, with gridLayout and
            // header present but viewAllButton absent, the break leaves id at R.id.viewAllButton
            // for the message.
            id = R.id.gridLayout;
            GridLayout gridLayout = rootView.findViewById(id);
            if (gridLayout == null) {
                break missingId;
            }

            id = R.id.header;
            TextView header = rootView.findViewById(id);
            if (header == null) {
                break missingId;
            }

            id = R.id.viewAllButton;
            TextView viewAllButton = rootView.findViewById(id);
            if (viewAllButton == null) {
                break missingId;
            }

            // The same root object is passed both as rootView and as gridHolderLayout.
            return new ItemMusicLibraryGridHolderBinding((LinearLayoutCompat) rootView,
                    gridHolderLayout, gridLayout, header, viewAllButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
