/*
 * Wraps the item_actionable_time_effect layout, whose root is an ActionableEffectView with no
 * child fields bound. inflate creates the view and passes it to bind, which rejects null and casts
 * the root to that type.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.ActionableEffectView;

/**
 * Represents time effect item view
 */
public final class ItemActionableTimeEffectBinding implements ViewBinding {
  @NonNull
  private final ActionableEffectView rootView;

  private ItemActionableTimeEffectBinding(@NonNull ActionableEffectView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ActionableEffectView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemActionableTimeEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemActionableTimeEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root parent-based layout params without
    // attaching it; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_actionable_time_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemActionableTimeEffectBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView"; a non-null root of any other class fails
    // at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemActionableTimeEffectBinding((ActionableEffectView) rootView);
  }
}
