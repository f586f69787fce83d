package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Binding for the caption editing sheet: a caption list with close and save buttons. The root must
 * be a ConstraintLayout.
 */
public final class CaptionsEditingBottomSheetBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView listOfCaptions;

  @NonNull
  public final ImageView saveChanges;

  public CaptionsEditingBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull View divider, @NonNull RecyclerView listOfCaptions,
      @NonNull ImageView saveChanges) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.divider = divider;
    this.listOfCaptions = listOfCaptions;
    this.saveChanges = saveChanges;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsEditingBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.captions_editing_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsEditingBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // The field is called closeButton but the id is closeEditing. Renaming the id in the layout
      // breaks this lookup.
      id = ViewIds.closeEditing;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      // The divider id also appears in the captions bottom sheet. Ids need to be unique only
      // within the tree being searched.
      id = ViewIds.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.listOfCaptions;
      RecyclerView listOfCaptions = rootView.findViewById(id);
      if (listOfCaptions == null) {
        break missingId;
      }

      id = ViewIds.saveChanges;
      ImageView saveChanges = rootView.findViewById(id);
      if (saveChanges == null) {
        break missingId;
      }

      // The root cast comes last. A wrong root type throws ClassCastException only after all four
      // children were found.
      return new CaptionsEditingBottomSheetBinding((ConstraintLayout) rootView, closeButton, divider,
          listOfCaptions, saveChanges);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
