/*
 * Exposes the views of the fragment_video_sharing layout as final fields: a close button, a
 * progress view, several text views, and a preview image with its FrameLayout container. Callers
 * obtain an instance through inflate, which inflates and then binds, or by passing an existing
 * root to bind. bind resolves all nine children in declaration order and throws, naming the first
 * absent id; the root must be a ConstraintLayout.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.core.ui.widget.ThrobberView;
import com.fenriro.sdk.veui.R;

public final class FragmentVideoSharingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton closeButton;

  @NonNull
  public final ThrobberView exportProgressView;

  @NonNull
  public final TextView fbReelsBtn;

  @NonNull
  public final TextView fbStoriesBtn;

  @NonNull
  public final TextView instagramStoriesBtn;

  @NonNull
  public final TextView othersBtn;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final RoundedImageView previewImageView;

  @NonNull
  public final TextView shareVideoTextView;

  /**
   * Private so that every instance passes through the null checks in bind first.
   */
  private FragmentVideoSharingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton closeButton, @NonNull ThrobberView exportProgressView,
      @NonNull TextView fbReelsBtn, @NonNull TextView fbStoriesBtn,
      @NonNull TextView instagramStoriesBtn, @NonNull TextView othersBtn,
      @NonNull FrameLayout previewContainer, @NonNull RoundedImageView previewImageView,
      @NonNull TextView shareVideoTextView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.exportProgressView = exportProgressView;
    this.fbReelsBtn = fbReelsBtn;
    this.fbStoriesBtn = fbStoriesBtn;
    this.instagramStoriesBtn = instagramStoriesBtn;
    this.othersBtn = othersBtn;
    this.previewContainer = previewContainer;
    this.previewImageView = previewImageView;
    this.shareVideoTextView = shareVideoTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root is neither attached nor given parent-derived layout
   * params.
   */
  @NonNull
  public static FragmentVideoSharingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoSharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here regardless of attachToParent, so inflate returns the layout root
    // itself; the parent, when non-null, only supplies layout params until addView below, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_video_sharing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoSharingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each id is assigned before its lookup so that a break carries it out; for example, if only
    // previewImageView is absent, the first seven lookups succeed and id equals
    // R.id.previewImageView when the block is left.
    missingId: {
      id = R.id.closeButton;
      AppCompatButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.exportProgressView;
      ThrobberView exportProgressView = rootView.findViewById(id);
      if (exportProgressView == null) {
        break missingId;
      }

      id = R.id.fbReelsBtn;
      TextView fbReelsBtn = rootView.findViewById(id);
      if (fbReelsBtn == null) {
        break missingId;
      }

      id = R.id.fbStoriesBtn;
      TextView fbStoriesBtn = rootView.findViewById(id);
      if (fbStoriesBtn == null) {
        break missingId;
      }

      id = R.id.instagramStoriesBtn;
      TextView instagramStoriesBtn = rootView.findViewById(id);
      if (instagramStoriesBtn == null) {
        break missingId;
      }

      id = R.id.othersBtn;
      TextView othersBtn = rootView.findViewById(id);
      if (othersBtn == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      FrameLayout previewContainer = rootView.findViewById(id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.previewImageView;
      // Looked up from the root, not from previewContainer, so it is found wherever it sits in the
      // tree.
      RoundedImageView previewImageView = rootView.findViewById(id);
      if (previewImageView == null) {
        break missingId;
      }

      id = R.id.shareVideoTextView;
      TextView shareVideoTextView = rootView.findViewById(id);
      if (shareVideoTextView == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null; the root cast throws
      // ClassCastException for a root of another type.
      return new FragmentVideoSharingBinding((ConstraintLayout) rootView, closeButton,
          exportProgressView, fbReelsBtn, fbStoriesBtn, instagramStoriesBtn, othersBtn,
          previewContainer, previewImageView, shareVideoTextView);
    }
    // The message carries the resource name rather than the raw integer id, so the failing view
    // can be identified from the exception text alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
