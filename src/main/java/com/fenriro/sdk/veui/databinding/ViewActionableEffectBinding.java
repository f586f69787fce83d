/*
 * Binds the actionable effect item views: a circular progress indicator, a download button, a
 * bordered image and a title. The layout's content goes directly into a parent supplied by the
 * caller. The only inflate overload requires that parent, attaches the inflated content to it, and
 * then binds the parent itself, so getRoot returns that parent rather than a view created from the
 * layout. bind checks four children in a fixed order, and on the first one not found it throws a
 * NullPointerException that names its id.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.fenriro.sdk.veui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ViewActionableEffectBinding implements ViewBinding {
    /**
     * Holds whatever view was passed to bind; after inflate, it is the parent ViewGroup.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final CircularProgressIndicator downloadingAnimationView;

    @NonNull
    public final ImageView effectDownloadBtn;

    @NonNull
    public final BorderedImageView effectImageView;

    @NonNull
    public final TextView effectTitleView;

    private ViewActionableEffectBinding(@NonNull View rootView,
            @NonNull CircularProgressIndicator downloadingAnimationView,
            @NonNull ImageView effectDownloadBtn, @NonNull BorderedImageView effectImageView,
            @NonNull TextView effectTitleView) {
        this.rootView = rootView;
        this.downloadingAnimationView = downloadingAnimationView;
        this.effectDownloadBtn = effectDownloadBtn;
        this.effectImageView = effectImageView;
        this.effectTitleView = effectTitleView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewActionableEffectBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The @NonNull annotation is not enforced at runtime, so this explicit check makes a null
        // parent fail with the message "parent" before inflation.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parent, which is why bind receives parent and
        // searches its whole subtree for the four ids.
        inflater.inflate(R.layout.view_actionable_effect, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewActionableEffectBinding bind(@NonNull View rootView) {
        // On a missing view, control leaves the block with its id in `id`.
        int id;
        missingId: {
            id = R.id.downloadingAnimationView;
            CircularProgressIndicator downloadingAnimationView = rootView.findViewById(id);
            if (downloadingAnimationView == null) {
                break missingId;
            }

            id = R.id.effectDownloadBtn;
            ImageView effectDownloadBtn = rootView.findViewById(id);
            if (effectDownloadBtn == null) {
                break missingId;
            }

            id = R.id.effectImageView;
            BorderedImageView effectImageView = rootView.findViewById(id);
            if (effectImageView == null) {
                break missingId;
            }

            id = R.id.effectTitleView;
            TextView effectTitleView = rootView.findViewById(id);
            if (effectTitleView == null) {
                break missingId;
            }

            // No cast is needed because the root is typed as a plain View, so any view containing
            // the four children can be bound.
            return new ViewActionableEffectBinding(rootView, downloadingAnimationView,
                    effectDownloadBtn, effectImageView, effectTitleView);
        }
        // For example, if the indicator and the download button are found but the image is not, id
        // holds R.id.effectImageView and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
