package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * The root here is the parent passed to inflate, not a view created from the layout. getRoot
 * therefore returns the caller's own container.
 */
public final class CaptionsStyleActionViewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView alignButton;

  @NonNull
  public final Group appearanceGroup;

  @NonNull
  public final ImageView colorButton;

  @NonNull
  public final ImageView fillButton;

  @NonNull
  public final ImageView typefaceButton;

  public CaptionsStyleActionViewBinding(@NonNull View rootView, @NonNull ImageView alignButton,
      @NonNull Group appearanceGroup, @NonNull ImageView colorButton, @NonNull ImageView fillButton,
      @NonNull ImageView typefaceButton) {
    this.rootView = rootView;
    this.alignButton = alignButton;
    this.appearanceGroup = appearanceGroup;
    this.colorButton = colorButton;
    this.fillButton = fillButton;
    this.typefaceButton = typefaceButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no attachToParent choice: the layout's views are always added to parent. For that
   * reason parent is required and rejected when null.
   */
  @NonNull
  public static CaptionsStyleActionViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent, and bind then searches parent for
    // them. Calling this twice on one parent adds a second set, and each lookup returns the first
    // match.
    inflater.inflate(LayoutIds.captions_style_action_view, parent);
    return bind(parent);
  }

  /**
   * Any view whose subtree holds these five ids is accepted. No cast is made, so the root type is
   * never checked.
   */
  @NonNull
  public static CaptionsStyleActionViewBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.editorTextAlignBtn;
      ImageView alignButton = rootView.findViewById(id);
      if (alignButton == null) {
        break missingId;
      }

      // The Group is looked up like any other view, so its absence also fails the bind.
      id = ViewIds.editorTextAppearanceParamsGroup;
      Group appearanceGroup = rootView.findViewById(id);
      if (appearanceGroup == null) {
        break missingId;
      }

      id = ViewIds.editorTextColorBtn;
      ImageView colorButton = rootView.findViewById(id);
      if (colorButton == null) {
        break missingId;
      }

      id = ViewIds.editorTextFillBtn;
      ImageView fillButton = rootView.findViewById(id);
      if (fillButton == null) {
        break missingId;
      }

      id = ViewIds.editorTextTypefaceBtn;
      ImageView typefaceButton = rootView.findViewById(id);
      if (typefaceButton == null) {
        break missingId;
      }

      return new CaptionsStyleActionViewBinding(rootView, alignButton, appearanceGroup, colorButton,
          fillButton, typefaceButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
