/*
 * Binds the views of the alert dialog layout to typed fields. inflate builds the layout and hands
 * its root to bind. bind looks up each required child by id and throws a NullPointerException
 * naming the first one it cannot find. The root must be a ConstraintLayout and also serves as
 * alertParentView.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.R;

public final class FragmentDialogAlertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertDescriptionText;

  @NonNull
  public final TextView alertNegativeButton;

  @NonNull
  public final TextView alertOkayButton;

  /**
   * Same object as rootView: bind casts the root to get it rather than looking it up by id.
   */
  @NonNull
  public final ConstraintLayout alertParentView;

  @NonNull
  public final TextView alertPositiveButton;

  @NonNull
  public final TextView alertTitleText;

  @NonNull
  public final Guideline midGuideline;

  private FragmentDialogAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertDescriptionText, @NonNull TextView alertNegativeButton,
      @NonNull TextView alertOkayButton, @NonNull ConstraintLayout alertParentView,
      @NonNull TextView alertPositiveButton, @NonNull TextView alertTitleText,
      @NonNull Guideline midGuideline) {
    this.rootView = rootView;
    this.alertDescriptionText = alertDescriptionText;
    this.alertNegativeButton = alertNegativeButton;
    this.alertOkayButton = alertOkayButton;
    this.alertParentView = alertParentView;
    this.alertPositiveButton = alertPositiveButton;
    this.alertTitleText = alertTitleText;
    this.midGuideline = midGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root receives no layout params from a container.
   */
  @NonNull
  public static FragmentDialogAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed only so the inflated root gets matching layout params; the inflater is
   * told not to attach. When attachToParent is true the view is added by hand, which needs a
   * non-null parent.
   */
  @NonNull
  public static FragmentDialogAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dialog_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogAlertBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the view that was
    // missing. The checks run in field order and stop at the first one not found.
    missingId: {
      id = R.id.alertDescriptionText;
      TextView alertDescriptionText = rootView.findViewById(id);
      if (alertDescriptionText == null) {
        break missingId;
      }

      id = R.id.alertNegativeButton;
      TextView alertNegativeButton = rootView.findViewById(id);
      if (alertNegativeButton == null) {
        break missingId;
      }

      id = R.id.alertOkayButton;
      TextView alertOkayButton = rootView.findViewById(id);
      if (alertOkayButton == null) {
        break missingId;
      }

      // No lookup here: the root is cast, so a root that is not a ConstraintLayout throws
      // ClassCastException.
      ConstraintLayout alertParentView = (ConstraintLayout) rootView;

      id = R.id.alertPositiveButton;
      TextView alertPositiveButton = rootView.findViewById(id);
      if (alertPositiveButton == null) {
        break missingId;
      }

      id = R.id.alertTitleText;
      TextView alertTitleText = rootView.findViewById(id);
      if (alertTitleText == null) {
        break missingId;
      }

      id = R.id.midGuideline;
      Guideline midGuideline = rootView.findViewById(id);
      if (midGuideline == null) {
        break missingId;
      }

      return new FragmentDialogAlertBinding((ConstraintLayout) rootView, alertDescriptionText,
          alertNegativeButton, alertOkayButton, alertParentView, alertPositiveButton, alertTitleText,
          midGuideline);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
