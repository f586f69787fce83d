/*
 * Binds the item_pip_layout row: a LinearLayout root holding a description text and a
 * BorderedImageView. inflate creates the row and passes its root to bind, which finds both
 * children by id and reuses the root as pipLayoutSettingParent. If a child is missing, bind throws
 * with that child's resource name.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.BorderedImageView;

public final class ItemPipLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pipLayoutSettingDescription;

  @NonNull
  public final BorderedImageView pipLayoutSettingImage;

  /**
   * Not searched by id; bind casts the root into it, so it is the same object as getRoot().
   */
  @NonNull
  public final LinearLayout pipLayoutSettingParent;

  private ItemPipLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView pipLayoutSettingDescription,
      @NonNull BorderedImageView pipLayoutSettingImage,
      @NonNull LinearLayout pipLayoutSettingParent) {
    this.rootView = rootView;
    this.pipLayoutSettingDescription = pipLayoutSettingDescription;
    this.pipLayoutSettingImage = pipLayoutSettingImage;
    this.pipLayoutSettingParent = pipLayoutSettingParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, possibly null, only shapes the root's layout params; the addView below does any
    // attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_pip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPipLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Description is checked before the image, so a row missing both reports
      // pipLayoutSettingDescription.
      id = R.id.pipLayoutSettingDescription;
      TextView pipLayoutSettingDescription = rootView.findViewById(id);
      if (pipLayoutSettingDescription == null) {
        break missingId;
      }

      id = R.id.pipLayoutSettingImage;
      BorderedImageView pipLayoutSettingImage = rootView.findViewById(id);
      if (pipLayoutSettingImage == null) {
        break missingId;
      }

      // Runs after both lookups, so a non-LinearLayout root throws ClassCastException only when
      // both children exist.
      LinearLayout pipLayoutSettingParent = (LinearLayout) rootView;

      return new ItemPipLayoutBinding((LinearLayout) rootView, pipLayoutSettingDescription,
          pipLayoutSettingImage, pipLayoutSettingParent);
    }
    // Builds the message from the resource name of the id left by the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
