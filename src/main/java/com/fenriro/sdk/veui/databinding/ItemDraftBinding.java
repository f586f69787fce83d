/*
 * Holds typed references to the views of the item_draft layout: duration and name labels, a
 * rounded thumbnail, an options button, and the ConstraintLayout root. The two inflate overloads
 * create the view tree and pass its root to bind, and bind alone calls the constructor. bind looks
 * up four children by id in a fixed order and reuses the root itself for draftItemParent. It
 * throws at the first missing child, so each field of a returned binding is non-null.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.veui.R;

public final class ItemDraftBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView draftDurationText;

  /**
   * This field refers to the same object that getRoot returns, because bind assigns it the root.
   */
  @NonNull
  public final ConstraintLayout draftItemParent;

  @NonNull
  public final RoundedImageView draftItemThumbnailImage;

  @NonNull
  public final TextView draftNameText;

  @NonNull
  public final AppCompatImageView draftOptionsButton;

  private ItemDraftBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView draftDurationText, @NonNull ConstraintLayout draftItemParent,
      @NonNull RoundedImageView draftItemThumbnailImage, @NonNull TextView draftNameText,
      @NonNull AppCompatImageView draftOptionsButton) {
    this.rootView = rootView;
    this.draftDurationText = draftDurationText;
    this.draftItemParent = draftItemParent;
    this.draftItemThumbnailImage = draftItemThumbnailImage;
    this.draftNameText = draftNameText;
    this.draftOptionsButton = draftOptionsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDraftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDraftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. If attachToParent is true, parent must be non-null,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.item_draft, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDraftBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported.
    int id;
    // The order here decides which view is reported when several are missing. For example, with
    // both the name text and the options button absent, id holds R.id.draftNameText when the block
    // is left.
    missingId: {
      id = R.id.draftDurationText;
      TextView draftDurationText = rootView.findViewById(id);
      if (draftDurationText == null) {
        break missingId;
      }

      // draftItemParent is not looked up by id; it is the root itself. It can never be missing,
      // and a root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout draftItemParent = (ConstraintLayout) rootView;

      id = R.id.draftItemThumbnailImage;
      RoundedImageView draftItemThumbnailImage = rootView.findViewById(id);
      if (draftItemThumbnailImage == null) {
        break missingId;
      }

      id = R.id.draftNameText;
      TextView draftNameText = rootView.findViewById(id);
      if (draftNameText == null) {
        break missingId;
      }

      id = R.id.draftOptionsButton;
      AppCompatImageView draftOptionsButton = rootView.findViewById(id);
      if (draftOptionsButton == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field, so rootView and draftItemParent end
      // up as the same view.
      return new ItemDraftBinding((ConstraintLayout) rootView, draftDurationText, draftItemParent,
          draftItemThumbnailImage, draftNameText, draftOptionsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
