/*
 * Wraps the item_interaction layout, whose root is a single ImageView with no child views bound.
 * The inflate overloads create the view and call bind, the only path to the private constructor.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class ItemInteractionBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private ItemInteractionBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInteractionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInteractionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the root is added to parent below, so parent must be non-null in
    // that case.
    View root = inflater.inflate(R.layout.item_interaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInteractionBinding bind(@NonNull View rootView) {
    // No findViewById call runs in this method, and a null cast does not throw. Only this check
    // stops a null root from producing a binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root must be an ImageView, or this cast throws ClassCastException.
    ImageView rootView_ = (ImageView) rootView;

    return new ItemInteractionBinding(rootView_);
  }
}
