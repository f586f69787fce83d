/*
 * Binds the views of the layout_revoked_license layout, a button, a message text and a picture, to
 * typed fields. inflate inflates the layout unattached, optionally adds it to the given parent,
 * and passes the root to bind. bind requires each child by id and fails with the first missing
 * one. The ConstraintLayout root is exposed both through getRoot and as revokedLicenseLayout.
 */
package com.fenriro.sdk.ve.flow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.ve.flow.R;

public final class LayoutRevokedLicenseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton revokedLicenseButton;

  @NonNull
  public final ConstraintLayout revokedLicenseLayout;

  @NonNull
  public final TextView revokedLicenseMessage;

  @NonNull
  public final ImageView revokedLicensePicture;

  private LayoutRevokedLicenseBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton revokedLicenseButton,
      @NonNull ConstraintLayout revokedLicenseLayout, @NonNull TextView revokedLicenseMessage,
      @NonNull ImageView revokedLicensePicture) {
    this.rootView = rootView;
    this.revokedLicenseButton = revokedLicenseButton;
    this.revokedLicenseLayout = revokedLicenseLayout;
    this.revokedLicenseMessage = revokedLicenseMessage;
    this.revokedLicensePicture = revokedLicensePicture;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRevokedLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRevokedLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return this layout's root rather than the parent. If
    // attachToParent is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.layout_revoked_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRevokedLicenseBinding bind(@NonNull View rootView) {
    // Breaks out to the error below on the first missing view, with its id kept in "id".
    int id;
    missingId: {
      id = R.id.revokedLicenseButton;
      AppCompatButton revokedLicenseButton = rootView.findViewById(id);
      if (revokedLicenseButton == null) {
        break missingId;
      }

      // The root is cast instead of looked up, so it can never be reported as missing. The id
      // variable still holds the button's id at this point, which is harmless because no break
      // follows this step.
      ConstraintLayout revokedLicenseLayout = (ConstraintLayout) rootView;

      id = R.id.revokedLicenseMessage;
      TextView revokedLicenseMessage = rootView.findViewById(id);
      if (revokedLicenseMessage == null) {
        break missingId;
      }

      id = R.id.revokedLicensePicture;
      ImageView revokedLicensePicture = rootView.findViewById(id);
      if (revokedLicensePicture == null) {
        break missingId;
      }

      return new LayoutRevokedLicenseBinding((ConstraintLayout) rootView, revokedLicenseButton,
          revokedLicenseLayout, revokedLicenseMessage, revokedLicensePicture);
    }
    // The numeric id left in "id" by the failed lookup is resolved to its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
