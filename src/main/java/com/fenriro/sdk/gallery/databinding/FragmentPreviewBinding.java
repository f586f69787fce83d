/*
 * Gives typed access to the preview layout's views, among them an image view, a video surface and
 * a blur view. inflate builds R.layout.fragment_preview and passes it to bind, and bind looks up
 * five children by ID. The first one missing ends bind with a NullPointerException naming it. The
 * private constructor runs only after all lookups succeed.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.RoundedConstraintLayout;
import com.fenriro.sdk.core.ui.widget.blur.BlurView;
import com.fenriro.sdk.gallery.R;

public final class FragmentPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView previewActionBtn;

  @NonNull
  public final BlurView previewBlurView;

  @NonNull
  public final RoundedConstraintLayout previewContainer;

  @NonNull
  public final ImageView previewImageView;

  @NonNull
  public final SurfaceView previewVideoSurface;

  private FragmentPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView previewActionBtn, @NonNull BlurView previewBlurView,
      @NonNull RoundedConstraintLayout previewContainer, @NonNull ImageView previewImageView,
      @NonNull SurfaceView previewVideoSurface) {
    this.rootView = rootView;
    this.previewActionBtn = previewActionBtn;
    this.previewBlurView = previewBlurView;
    this.previewContainer = previewContainer;
    this.previewImageView = previewImageView;
    this.previewVideoSurface = previewVideoSurface;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here. If attachToParent is true, parent must be
    // non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreviewBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup. A break out of the labeled block leaves it naming the
    // view that was not found.
    int id;
    missingId: {
      id = R.id.previewActionBtn;
      TextView previewActionBtn = rootView.findViewById(id);
      if (previewActionBtn == null) {
        break missingId;
      }

      id = R.id.previewBlurView;
      BlurView previewBlurView = rootView.findViewById(id);
      if (previewBlurView == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      RoundedConstraintLayout previewContainer = rootView.findViewById(id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.previewImageView;
      ImageView previewImageView = rootView.findViewById(id);
      if (previewImageView == null) {
        break missingId;
      }

      id = R.id.previewVideoSurface;
      SurfaceView previewVideoSurface = rootView.findViewById(id);
      if (previewVideoSurface == null) {
        break missingId;
      }

      // The root cast runs only after all five lookups succeed. A missing view is therefore
      // reported first, even if the root is also not a ConstraintLayout, in which case the cast
      // would throw ClassCastException.
      return new FragmentPreviewBinding((ConstraintLayout) rootView, previewActionBtn,
          previewBlurView, previewContainer, previewImageView, previewVideoSurface);
    }
    // Reached only through a break. The failed ID's resource name forms the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
