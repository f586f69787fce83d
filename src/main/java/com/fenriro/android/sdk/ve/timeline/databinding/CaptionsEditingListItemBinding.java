/*
 * Wraps the views of one captions editing list row: an EditText for the caption segment and a play
 * button, under a LinearLayout root. The inflate overloads build the row and pass it to bind. bind
 * checks captionsSegment and then playButton, and fails with a NullPointerException naming the
 * first absent id.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;

/**
 * The views of captions_editing_list_item, looked up once in bind; every field is set in the constructor.
 */
public final class CaptionsEditingListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText captionsSegment;

  @NonNull
  public final ImageView playButton;

  /**
   * Private; only bind calls it, once both children have been found.
   */
  private CaptionsEditingListItemBinding(@NonNull LinearLayout rootView, @NonNull EditText captionsSegment, @NonNull ImageView playButton) {
    this.rootView = rootView;
    this.captionsSegment = captionsSegment;
    this.playButton = playButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsEditingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptionsEditingListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; parent only supplies layout params unless attachToParent is true.
    View root = inflater.inflate(R.layout.captions_editing_list_item, parent, false);
    // The root is attached only when asked; a null parent with attachToParent true throws from
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsEditingListItemBinding bind(@NonNull View rootView) {
    int id;
    // If captionsSegment is absent, id keeps its value and playButton is never searched, so the
    // message names captionsSegment.
    missingId: {
      id = R.id.captionsSegment;
      EditText captionsSegment = rootView.findViewById(id);
      if (captionsSegment == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageView playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new CaptionsEditingListItemBinding((LinearLayout) rootView, captionsSegment, playButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
