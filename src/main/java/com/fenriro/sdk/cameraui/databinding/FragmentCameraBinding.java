/*
 * Binds the fragment_camera layout: inflate creates the view tree, and bind resolves the overlay,
 * the wait dialog and the SurfaceView by id, reusing the ConstraintLayout root as
 * cameraParentView. A caller gets a binding only when every required child is present; otherwise
 * bind throws, naming the first id it could not find.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView;
import com.fenriro.sdk.core.ui.widget.WaitDialogView;

public final class FragmentCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CameraOverlayView cameraOverlayView;

  /**
   * Filled by casting the root in bind, so it is the same object as getRoot().
   */
  @NonNull
  public final ConstraintLayout cameraParentView;

  @NonNull
  public final WaitDialogView cameraWaitDialog;

  @NonNull
  public final SurfaceView surfaceView;

  private FragmentCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraOverlayView cameraOverlayView, @NonNull ConstraintLayout cameraParentView,
      @NonNull WaitDialogView cameraWaitDialog, @NonNull SurfaceView surfaceView) {
    this.rootView = rootView;
    this.cameraOverlayView = cameraOverlayView;
    this.cameraParentView = cameraParentView;
    this.cameraWaitDialog = cameraWaitDialog;
    this.surfaceView = surfaceView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in the order overlay, wait dialog, surface; when several are missing, only the
    // first of them in that order is reported.
    missingId: {
      id = R.id.cameraOverlayView;
      CameraOverlayView cameraOverlayView = rootView.findViewById(id);
      if (cameraOverlayView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, but only after
      // cameraOverlayView has been found.
      ConstraintLayout cameraParentView = (ConstraintLayout) rootView;

      id = R.id.cameraWaitDialog;
      WaitDialogView cameraWaitDialog = rootView.findViewById(id);
      if (cameraWaitDialog == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = rootView.findViewById(id);
      if (surfaceView == null) {
        break missingId;
      }

      return new FragmentCameraBinding((ConstraintLayout) rootView, cameraOverlayView,
          cameraParentView, cameraWaitDialog, surfaceView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child surfaces as a NullPointerException whose message holds the resource name of
    // the id that failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
