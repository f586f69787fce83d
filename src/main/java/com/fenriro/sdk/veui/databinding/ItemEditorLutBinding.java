/*
 * Wraps the item_editor_lut layout, whose root is a CheckableArEffectView with no child views
 * bound. Inflation passes the root to bind, and bind alone builds the binding after a null check.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.CheckableArEffectView;
import com.fenriro.sdk.veui.R;

public final class ItemEditorLutBinding implements ViewBinding {
  @NonNull
  private final CheckableArEffectView rootView;

  private ItemEditorLutBinding(@NonNull CheckableArEffectView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CheckableArEffectView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditorLutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEditorLutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach the root itself. A true attachToParent leads to addView on parent,
    // so parent must then be non-null.
    View root = inflater.inflate(R.layout.item_editor_lut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditorLutBinding bind(@NonNull View rootView) {
    // Because bind does no findViewById call, this check is the only guard against a null root.
    // Casting null would otherwise pass silently.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This cast throws ClassCastException unless the layout root is a CheckableArEffectView.
    return new ItemEditorLutBinding((CheckableArEffectView) rootView);
  }
}
