/*
 * Binds the item_aspect_settings layout: a LinearLayout root holding a TextView and a
 * BorderedImageView. inflate creates the layout and passes the root to bind. bind looks up both
 * children by ID, throws with the missing view's resource name if either is absent, and otherwise
 * builds the binding. The root is exposed both through getRoot and as the public
 * aspectSettingsParent field.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.fenriro.sdk.veui.R;

public final class ItemAspectSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aspectSettingsDescription;

  @NonNull
  public final BorderedImageView aspectSettingsImage;

  @NonNull
  public final LinearLayout aspectSettingsParent;

  private ItemAspectSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView aspectSettingsDescription, @NonNull BorderedImageView aspectSettingsImage,
      @NonNull LinearLayout aspectSettingsParent) {
    this.rootView = rootView;
    this.aspectSettingsDescription = aspectSettingsDescription;
    this.aspectSettingsImage = aspectSettingsImage;
    this.aspectSettingsParent = aspectSettingsParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAspectSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAspectSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets matching layout params; attachToParent true with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_aspect_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAspectSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // If aspectSettingsDescription is missing, the block exits with id set to its ID, and the
    // image is never looked up.
    missingId: {
      id = R.id.aspectSettingsDescription;
      TextView aspectSettingsDescription = rootView.findViewById(id);
      if (aspectSettingsDescription == null) {
        break missingId;
      }

      id = R.id.aspectSettingsImage;
      BorderedImageView aspectSettingsImage = rootView.findViewById(id);
      if (aspectSettingsImage == null) {
        break missingId;
      }

      // The parent field is the root itself, so there is no lookup; the cast throws
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout aspectSettingsParent = (LinearLayout) rootView;

      return new ItemAspectSettingsBinding((LinearLayout) rootView, aspectSettingsDescription,
          aspectSettingsImage, aspectSettingsParent);
    }
    // Reached only through a break, so id names the first view, in lookup order, that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
