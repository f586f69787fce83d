/*
 * Holds the close button, save button and captions list of the captions editing bottom sheet,
 * rooted at a LinearLayout. Callers either inflate the layout, optionally attaching it to a
 * parent, or hand an existing root to bind. bind searches closeButton, saveButton and captionsList
 * in that order and throws a NullPointerException naming the first missing one.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;

/**
 * The views of captions_editing_bottom_sheet, looked up once in bind; every field is set in the constructor.
 */
public final class CaptionsEditingBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView saveButton;

  @NonNull
  public final RecyclerView captionsList;

  /**
   * Private; only bind calls it, after every child has been checked for null.
   */
  private CaptionsEditingBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton, @NonNull ImageView saveButton, @NonNull RecyclerView captionsList) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.saveButton = saveButton;
    this.captionsList = captionsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsEditingBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptionsEditingBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; parent only supplies layout params unless attachToParent is true.
    View root = inflater.inflate(R.layout.captions_editing_bottom_sheet, parent, false);
    // Adding happens before bind, so the lookups run the same whether or not the root is attached;
    // parent must be non-null on this path.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsEditingBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the throw with id still naming that view, so later ids are not
    // searched.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      ImageView saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.captionsList;
      RecyclerView captionsList = rootView.findViewById(id);
      if (captionsList == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; the three children were already checked non-null.
      return new CaptionsEditingBottomSheetBinding((LinearLayout) rootView, closeButton, saveButton, captionsList);
    }
    // The message carries the full resource name, for example one ending in id/saveButton when
    // only the save button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
