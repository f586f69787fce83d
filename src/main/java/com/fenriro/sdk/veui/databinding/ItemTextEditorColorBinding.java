/*
 * Wraps the item_text_editor_color layout, whose root is a CheckableColorView with no child views
 * bound. The inflate overloads create the view and pass it to bind, which checks for null and
 * calls the private constructor.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.CheckableColorView;

public final class ItemTextEditorColorBinding implements ViewBinding {
  @NonNull
  private final CheckableColorView rootView;

  private ItemTextEditorColorBinding(@NonNull CheckableColorView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CheckableColorView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextEditorColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextEditorColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without being attached. When attachToParent is true, addView below
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_text_editor_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextEditorColorBinding bind(@NonNull View rootView) {
    // bind makes no lookup that could fail first, and casting null is allowed. This check is what
    // stops a binding from holding a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Unless the layout root is a CheckableColorView, this cast throws ClassCastException.
    return new ItemTextEditorColorBinding((CheckableColorView) rootView);
  }
}
