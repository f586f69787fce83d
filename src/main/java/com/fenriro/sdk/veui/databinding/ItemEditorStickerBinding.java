/*
 * Wraps the item_editor_sticker layout, whose root is a single ImageView. That view is exposed
 * both as the root and as itemEditorStickerImage. Inflation routes through bind, which checks for
 * null and calls the private constructor.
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

public final class ItemEditorStickerBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView itemEditorStickerImage;

  private ItemEditorStickerBinding(@NonNull ImageView rootView,
      @NonNull ImageView itemEditorStickerImage) {
    this.rootView = rootView;
    this.itemEditorStickerImage = itemEditorStickerImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditorStickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEditorStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params only. Attaching happens below and requires parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_editor_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditorStickerBinding bind(@NonNull View rootView) {
    // No lookup follows that could fail, and casting null succeeds. This check is what keeps a
    // null root from being wrapped.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView rootView_ = (ImageView) rootView;
    // The sticker image is the root itself rather than a child found by id. Both fields therefore
    // hold one object, and a root that is not an ImageView throws ClassCastException.
    ImageView itemEditorStickerImage = (ImageView) rootView;

    return new ItemEditorStickerBinding(rootView_, itemEditorStickerImage);
  }
}
