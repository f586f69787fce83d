/*
 * Binds the no-connection layout, whose root is a ConstraintLayout, to its title text, message
 * text and retry button. The inflate overloads create the root detached, optionally attach it to a
 * parent, then pass it to bind. bind checks all three children before building the object and
 * throws otherwise.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class ViewNoConnectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView noConnectionMessageView;

  @NonNull
  public final Button noConnectionRetryButton;

  @NonNull
  public final TextView noConnectionTitleView;

  /**
   * Private; bind calls it only once the title, the message and the button have all been found.
   */
  private ViewNoConnectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noConnectionMessageView, @NonNull Button noConnectionRetryButton,
      @NonNull TextView noConnectionTitleView) {
    this.rootView = rootView;
    this.noConnectionMessageView = noConnectionMessageView;
    this.noConnectionRetryButton = noConnectionRetryButton;
    this.noConnectionTitleView = noConnectionTitleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNoConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNoConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the ConstraintLayout itself; the parent, if any,
    // only shapes its layout params until addView attaches it.
    View root = inflater.inflate(R.layout.view_no_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNoConnectionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // Children are checked in field order: message, retry button, title. If the message view is
      // missing, the exception names noConnectionMessageView whatever else is missing.
      id = R.id.noConnectionMessageView;
      TextView noConnectionMessageView = rootView.findViewById(id);
      if (noConnectionMessageView == null) {
        break missingId;
      }

      id = R.id.noConnectionRetryButton;
      Button noConnectionRetryButton = rootView.findViewById(id);
      if (noConnectionRetryButton == null) {
        break missingId;
      }

      id = R.id.noConnectionTitleView;
      TextView noConnectionTitleView = rootView.findViewById(id);
      if (noConnectionTitleView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is handed a root that is not a
      // ConstraintLayout.
      return new ViewNoConnectionBinding((ConstraintLayout) rootView, noConnectionMessageView,
          noConnectionRetryButton, noConnectionTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
