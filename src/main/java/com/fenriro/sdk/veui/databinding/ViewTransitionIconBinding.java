/*
 * Binds the single ImageView of the transition icon layout. inflate attaches the layout into the
 * given parent and binds against that parent. bind returns a holder for transitionIconView, or
 * throws a NullPointerException naming the id when it is missing.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

import java.util.Objects;

public final class ViewTransitionIconBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView transitionIconView;

  private ViewTransitionIconBinding(@NonNull View rootView,
      @NonNull ImageView transitionIconView) {
    this.rootView = rootView;
    this.transitionIconView = transitionIconView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTransitionIconBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked before inflating, so a null parent fails with the message "parent" rather than
    // inside the inflater.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_transition_icon, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTransitionIconBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // With only one lookup, the label still gives the shared failure path: a null result skips the
    // return and falls through to the throw.
    missingId: {
      id = R.id.transitionIconView;
      ImageView transitionIconView = rootView.findViewById(id);
      if (transitionIconView == null) {
        break missingId;
      }

      return new ViewTransitionIconBinding(rootView, transitionIconView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
