/*
 * Wraps one row of the captions preview list, which holds a single TextView for a caption segment
 * inside a FrameLayout root. inflate creates the row and bind finds captionsSegment, throwing a
 * NullPointerException with its resource name when it is absent.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;

/**
 * The views of captions_preview_list_item, looked up once in bind; every field is set in the constructor.
 */
public final class CaptionsPreviewListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView captionsSegment;

  /**
   * Private; bind calls it only after captionsSegment was found.
   */
  private CaptionsPreviewListItemBinding(@NonNull FrameLayout rootView, @NonNull TextView captionsSegment) {
    this.rootView = rootView;
    this.captionsSegment = captionsSegment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsPreviewListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptionsPreviewListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; parent only supplies layout params unless attachToParent is true.
    View root = inflater.inflate(R.layout.captions_preview_list_item, parent, false);
    // Attaching happens before bind; a null parent with attachToParent true throws from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsPreviewListItemBinding bind(@NonNull View rootView) {
    int id;
    // Uses the same captionsSegment id as the editing row, but here the view is typed as a
    // TextView.
    missingId: {
      id = R.id.captionsSegment;
      TextView captionsSegment = rootView.findViewById(id);
      if (captionsSegment == null) {
        break missingId;
      }

      // The root must be a FrameLayout; a root of any other type throws ClassCastException.
      return new CaptionsPreviewListItemBinding((FrameLayout) rootView, captionsSegment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only when captionsSegment was not found, so the message always names that id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
