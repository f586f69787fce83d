package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Binding for one row of the caption editing list: an editable caption segment and its play
 * button. One binding exists per inflated row.
 */
public final class CaptionsEditingListItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EditText captionsSegment;

  @NonNull
  public final ImageView playButton;

  public CaptionsEditingListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText captionsSegment, @NonNull ImageView playButton) {
    this.rootView = rootView;
    this.captionsSegment = captionsSegment;
    this.playButton = playButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsEditingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the row take its layout params from the list while leaving
    // attachment to the caller, as RecyclerView requires for item views.
    View root = inflater.inflate(LayoutIds.captions_editing_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsEditingListItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.captionsSegment;
      EditText captionsSegment = rootView.findViewById(id);
      if (captionsSegment == null) {
        break missingId;
      }

      // The same id is used by the bottom sheet's play button. The search covers only this row's
      // subtree.
      id = ViewIds.playButton;
      ImageView playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      // A row whose root is not a ConstraintLayout throws ClassCastException here, after both
      // children resolved.
      return new CaptionsEditingListItemBinding((ConstraintLayout) rootView, captionsSegment,
          playButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
