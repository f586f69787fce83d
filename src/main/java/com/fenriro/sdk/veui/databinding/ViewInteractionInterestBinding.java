/*
 * Inflates or wraps the interest layout and exposes its single edit field, with the root typed as
 * InterestView. Both inflate overloads end in bind, which finds the field under the root and
 * throws if it is absent, so every instance holds non-null views.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.InterestView;

public final class ViewInteractionInterestBinding implements ViewBinding {
  @NonNull
  private final InterestView rootView;

  @NonNull
  public final AppCompatEditText interestEditView;

  /**
   * Private so that bind is the only way to create an instance, and bind has already checked the
   * edit field for null.
   */
  private ViewInteractionInterestBinding(@NonNull InterestView rootView,
      @NonNull AppCompatEditText interestEditView) {
    this.rootView = rootView;
    this.interestEditView = interestEditView;
  }

  @Override
  @NonNull
  public InterestView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInteractionInterestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInteractionInterestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent supply the root's layout params without
    // attaching it; addView attaches it only when asked.
    View root = inflater.inflate(R.layout.view_interaction_interest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInteractionInterestBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      id = R.id.interestEditView;
      AppCompatEditText interestEditView = rootView.findViewById(id);
      if (interestEditView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound view is not an InterestView.
      return new ViewInteractionInterestBinding((InterestView) rootView, interestEditView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
