/*
 * Holds typed references to the autocut progress dialog layout, made up of a cancel image, a
 * circular progress indicator and a progress number text. Both inflate overloads inflate the
 * layout and pass its root to bind. bind finds the three views in order and throws with the ID
 * name of the first one that is missing. getRoot returns the ConstraintLayout root that bind
 * received.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentAutocutProgressDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final TextView progressNumber;

  /**
   * Private, so the only way in is bind, which guarantees that every argument was found.
   */
  private FragmentAutocutProgressDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelButton, @NonNull CircularProgressIndicator progressBar,
      @NonNull TextView progressNumber) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.progressBar = progressBar;
    this.progressNumber = progressNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutocutProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutocutProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens through addView, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_autocut_progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutocutProgressDialogBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that the throw below reports the ID that actually failed.
    int id;
    // Lookups run cancelButton, then progressBar, then progressNumber; for example, if both
    // progressBar and progressNumber are missing, the message names progressBar.
    missingId: {
      id = R.id.cancelButton;
      ImageView cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressNumber;
      TextView progressNumber = rootView.findViewById(id);
      if (progressNumber == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top view is a ConstraintLayout; otherwise this
      // throws ClassCastException.
      return new FragmentAutocutProgressDialogBinding((ConstraintLayout) rootView, cancelButton,
          progressBar, progressNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
