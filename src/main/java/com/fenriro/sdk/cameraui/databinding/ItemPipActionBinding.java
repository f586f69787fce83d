/*
 * Wraps the item_pip_action layout, whose root is itself a TitledImageViewOneLine, so bind finds
 * no children: it only rejects null and casts. Both inflate forms route through bind, and getRoot
 * returns that one view.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.TitledImageViewOneLine;

public final class ItemPipActionBinding implements ViewBinding {
  @NonNull
  private final TitledImageViewOneLine rootView;

  private ItemPipActionBinding(@NonNull TitledImageViewOneLine rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TitledImageViewOneLine getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPipActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPipActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_pip_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPipActionBinding bind(@NonNull View rootView) {
    // A null cast would pass without error, so this check keeps null out of rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a TitledImageViewOneLine throws ClassCastException here.
    return new ItemPipActionBinding((TitledImageViewOneLine) rootView);
  }
}
