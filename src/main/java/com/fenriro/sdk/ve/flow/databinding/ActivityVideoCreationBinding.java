/*
 * Binds the views of the activity_video_creation layout to typed fields, so callers reach the
 * progress bar, blur view, fragment container and the nested revoked-license screen without their
 * own lookups. Either inflate method inflates the layout, optionally adds it to a parent, and
 * passes the root to bind. bind looks up each required child by id, wraps the nested layout in its
 * own binding, and throws if a child is absent. The root is a FrameLayout that is exposed both
 * through getRoot and as videoCreationParentView.
 */
package com.fenriro.sdk.ve.flow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.blur.BlurView;
import com.fenriro.sdk.ve.flow.R;

public final class ActivityVideoCreationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LayoutRevokedLicenseBinding revokedLicenseParentView;

  @NonNull
  public final BlurView videoCreationBlurView;

  @NonNull
  public final FragmentContainerView videoCreationFragmentContainer;

  @NonNull
  public final FrameLayout videoCreationParentView;

  private ActivityVideoCreationBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull LayoutRevokedLicenseBinding revokedLicenseParentView,
      @NonNull BlurView videoCreationBlurView,
      @NonNull FragmentContainerView videoCreationFragmentContainer,
      @NonNull FrameLayout videoCreationParentView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.revokedLicenseParentView = revokedLicenseParentView;
    this.videoCreationBlurView = videoCreationBlurView;
    this.videoCreationFragmentContainer = videoCreationFragmentContainer;
    this.videoCreationParentView = videoCreationParentView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoCreationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that the call returns the layout's own root rather than
    // the parent, which is what bind needs. When attachToParent is true, parent must not be null,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_video_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoCreationBinding bind(@NonNull View rootView) {
    // Breaks out to the error below on the first missing view, with its id kept in "id".
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.revokedLicenseParentView;
      View revokedLicenseParentView = rootView.findViewById(id);
      if (revokedLicenseParentView == null) {
        break missingId;
      }
      // The nested binding checks its own children, so a view missing inside the revoked-license
      // layout surfaces from that bind call with that layout's id, not from this method.
      LayoutRevokedLicenseBinding binding_revokedLicenseParentView = LayoutRevokedLicenseBinding.bind(revokedLicenseParentView);

      id = R.id.videoCreationBlurView;
      BlurView videoCreationBlurView = rootView.findViewById(id);
      if (videoCreationBlurView == null) {
        break missingId;
      }

      id = R.id.videoCreationFragmentContainer;
      FragmentContainerView videoCreationFragmentContainer = rootView.findViewById(id);
      if (videoCreationFragmentContainer == null) {
        break missingId;
      }

      // This is not looked up: the root itself is the parent view, so the cast fails with
      // ClassCastException if the layout's root is not a FrameLayout.
      FrameLayout videoCreationParentView = (FrameLayout) rootView;

      return new ActivityVideoCreationBinding((FrameLayout) rootView, progressBar,
          binding_revokedLicenseParentView, videoCreationBlurView, videoCreationFragmentContainer,
          videoCreationParentView);
    }
    // getResourceName turns the numeric id of the first missing view into its resource name, so
    // the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
