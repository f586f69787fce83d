/*
 * Ties the views of the camera_reset_dialog layout to typed fields. inflate builds the layout from
 * a LayoutInflater and hands its root to bind, which looks up each required child by id and passes
 * them, with the root, to the private constructor. The root serves as both getRoot() and
 * alertParentView, so bind needs a ConstraintLayout root. Once built, the instance only holds
 * references to the views and does nothing further with them.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;

public final class CameraResetDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertCancelButton;

  @NonNull
  public final TextView alertDescriptionText;

  @NonNull
  public final ConstraintLayout alertParentView;

  @NonNull
  public final TextView alertResetButton;

  @NonNull
  public final TextView alertStartOverButton;

  @NonNull
  public final TextView alertTitleText;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  private CameraResetDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertCancelButton, @NonNull TextView alertDescriptionText,
      @NonNull ConstraintLayout alertParentView, @NonNull TextView alertResetButton,
      @NonNull TextView alertStartOverButton, @NonNull TextView alertTitleText,
      @NonNull Guideline leftGuideline, @NonNull Guideline rightGuideline) {
    this.rootView = rootView;
    this.alertCancelButton = alertCancelButton;
    this.alertDescriptionText = alertDescriptionText;
    this.alertParentView = alertParentView;
    this.alertResetButton = alertResetButton;
    this.alertStartOverButton = alertStartOverButton;
    this.alertTitleText = alertTitleText;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraResetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and comes back
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraResetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while false keeps it
    // detached until the explicit addView below; attachToParent set to true therefore needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.camera_reset_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraResetDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup sets id before searching, so a break leaves id holding the one that failed; e.g.
    // if alertResetButton is absent, the two earlier lookups succeed, id is R.id.alertResetButton,
    // and that name goes into the exception.
    missingId: {
      id = R.id.alertCancelButton;
      TextView alertCancelButton = rootView.findViewById(id);
      if (alertCancelButton == null) {
        break missingId;
      }

      id = R.id.alertDescriptionText;
      TextView alertDescriptionText = rootView.findViewById(id);
      if (alertDescriptionText == null) {
        break missingId;
      }

      // The cast comes after two lookups, so a root of another type throws ClassCastException here
      // only once both text views have been found.
      ConstraintLayout alertParentView = (ConstraintLayout) rootView;

      id = R.id.alertResetButton;
      TextView alertResetButton = rootView.findViewById(id);
      if (alertResetButton == null) {
        break missingId;
      }

      id = R.id.alertStartOverButton;
      TextView alertStartOverButton = rootView.findViewById(id);
      if (alertStartOverButton == null) {
        break missingId;
      }

      id = R.id.alertTitleText;
      TextView alertTitleText = rootView.findViewById(id);
      if (alertTitleText == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      Guideline leftGuideline = rootView.findViewById(id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = rootView.findViewById(id);
      if (rightGuideline == null) {
        break missingId;
      }

      return new CameraResetDialogBinding((ConstraintLayout) rootView, alertCancelButton,
          alertDescriptionText, alertParentView, alertResetButton, alertStartOverButton,
          alertTitleText, leftGuideline, rightGuideline);
    }
    // getResourceName turns the int id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
