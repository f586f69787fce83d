/*
 * Wraps the item_text_editor_typeface layout, whose root is an AppCompatTextView with no child
 * views bound. Both inflate overloads route through bind, which guards against null, casts the
 * root and calls the private constructor.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class ItemTextEditorTypefaceBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  private ItemTextEditorTypefaceBinding(@NonNull AppCompatTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextEditorTypefaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextEditorTypefaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here. Attaching follows below and needs parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_text_editor_typeface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextEditorTypefaceBinding bind(@NonNull View rootView) {
    // With no findViewById call in this method, this is the only null guard. A null cast would
    // otherwise succeed and be wrapped.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the layout root is any view other than an
    // AppCompatTextView.
    AppCompatTextView rootView_ = (AppCompatTextView) rootView;

    return new ItemTextEditorTypefaceBinding(rootView_);
  }
}
