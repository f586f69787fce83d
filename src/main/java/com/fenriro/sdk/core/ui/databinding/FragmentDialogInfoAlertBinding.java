/*
 * Binds the info alert layout's description text, allow button and root to typed fields. inflate
 * builds the layout and passes its root to bind, which finds each child by id. A missing child
 * throws a NullPointerException that names it; the root must be a ConstraintLayout.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.R;

public final class FragmentDialogInfoAlertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertDescriptionText;

  /**
   * The root itself, obtained by a cast in bind rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout alertParentView;

  @NonNull
  public final TextView allowButton;

  private FragmentDialogInfoAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertDescriptionText, @NonNull ConstraintLayout alertParentView,
      @NonNull TextView allowButton) {
    this.rootView = rootView;
    this.alertDescriptionText = alertDescriptionText;
    this.alertParentView = alertParentView;
    this.allowButton = allowButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogInfoAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params only, and the view is added to it by hand when
   * attachToParent is true. In that case the parent must be non-null.
   */
  @NonNull
  public static FragmentDialogInfoAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dialog_info_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogInfoAlertBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each id is stored before its lookup, so breaking out leaves id naming the first missing
    // view.
    missingId: {
      id = R.id.alertDescriptionText;
      TextView alertDescriptionText = rootView.findViewById(id);
      if (alertDescriptionText == null) {
        break missingId;
      }

      // A cast, not a lookup: a root of another type throws ClassCastException here.
      ConstraintLayout alertParentView = (ConstraintLayout) rootView;

      id = R.id.allowButton;
      TextView allowButton = rootView.findViewById(id);
      if (allowButton == null) {
        break missingId;
      }

      return new FragmentDialogInfoAlertBinding((ConstraintLayout) rootView, alertDescriptionText,
          alertParentView, allowButton);
    }
    // Runs only after a break, turning the stored id into its resource name for the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
