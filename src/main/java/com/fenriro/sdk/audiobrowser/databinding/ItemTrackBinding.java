/*
 * Holds typed references to the views of the item_track layout: name, duration, playback and use
 * controls, seek bar, download progress and cancel views, an error image and a barrier. The
 * inflate overloads inflate the layout and pass its root to bind. bind looks up each child in a
 * fixed order and stops at the first missing one, throwing a NullPointerException that names it.
 * The root itself doubles as trackItemParentView, so that field and getRoot return the same
 * ConstraintLayout.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ItemTrackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout trackDes;

  @NonNull
  public final CircularProgressIndicator trackDownloadingAnimationView;

  @NonNull
  public final ImageView trackDownloadingCancelButton;

  @NonNull
  public final TextView trackDuration;

  @NonNull
  public final Barrier trackEndBarrier;

  @NonNull
  public final ImageView trackErrorImage;

  @NonNull
  public final ConstraintLayout trackItemParentView;

  @NonNull
  public final TextView trackName;

  @NonNull
  public final ImageView trackPlaybackBtn;

  @NonNull
  public final AppCompatSeekBar trackSeekBar;

  @NonNull
  public final TextView trackUseBtn;

  /**
   * Private, so instances come only from bind, which passes a view it has found for every
   * argument.
   */
  private ItemTrackBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout trackDes,
      @NonNull CircularProgressIndicator trackDownloadingAnimationView,
      @NonNull ImageView trackDownloadingCancelButton, @NonNull TextView trackDuration,
      @NonNull Barrier trackEndBarrier, @NonNull ImageView trackErrorImage,
      @NonNull ConstraintLayout trackItemParentView, @NonNull TextView trackName,
      @NonNull ImageView trackPlaybackBtn, @NonNull AppCompatSeekBar trackSeekBar,
      @NonNull TextView trackUseBtn) {
    this.rootView = rootView;
    this.trackDes = trackDes;
    this.trackDownloadingAnimationView = trackDownloadingAnimationView;
    this.trackDownloadingCancelButton = trackDownloadingCancelButton;
    this.trackDuration = trackDuration;
    this.trackEndBarrier = trackEndBarrier;
    this.trackErrorImage = trackErrorImage;
    this.trackItemParentView = trackItemParentView;
    this.trackName = trackName;
    this.trackPlaybackBtn = trackPlaybackBtn;
    this.trackSeekBar = trackSeekBar;
    this.trackUseBtn = trackUseBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout params; attaching, if
    // asked for, happens in the next step.
    View root = inflater.inflate(R.layout.item_track, parent, false);
    // With attachToParent true the parent must be non-null; the one-argument overload passes null
    // and false, so it never reaches addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrackBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing the exception names the
      // earliest in this sequence. For example, with both trackDuration and trackName absent it
      // reports trackDuration.
      id = R.id.trackDes;
      LinearLayout trackDes = rootView.findViewById(id);
      if (trackDes == null) {
        break missingId;
      }

      id = R.id.trackDownloadingAnimationView;
      CircularProgressIndicator trackDownloadingAnimationView = rootView.findViewById(id);
      if (trackDownloadingAnimationView == null) {
        break missingId;
      }

      id = R.id.trackDownloadingCancelButton;
      ImageView trackDownloadingCancelButton = rootView.findViewById(id);
      if (trackDownloadingCancelButton == null) {
        break missingId;
      }

      id = R.id.trackDuration;
      TextView trackDuration = rootView.findViewById(id);
      if (trackDuration == null) {
        break missingId;
      }

      id = R.id.trackEndBarrier;
      // A Barrier is a ConstraintLayout helper rather than a visible widget, but it carries an id
      // and is looked up the same way.
      Barrier trackEndBarrier = rootView.findViewById(id);
      if (trackEndBarrier == null) {
        break missingId;
      }

      id = R.id.trackErrorImage;
      ImageView trackErrorImage = rootView.findViewById(id);
      if (trackErrorImage == null) {
        break missingId;
      }

      // No lookup here: trackItemParentView is the root itself. If the root is not a
      // ConstraintLayout, this cast throws ClassCastException before the remaining lookups run,
      // instead of the missing-view exception.
      ConstraintLayout trackItemParentView = (ConstraintLayout) rootView;

      id = R.id.trackName;
      TextView trackName = rootView.findViewById(id);
      if (trackName == null) {
        break missingId;
      }

      id = R.id.trackPlaybackBtn;
      ImageView trackPlaybackBtn = rootView.findViewById(id);
      if (trackPlaybackBtn == null) {
        break missingId;
      }

      id = R.id.trackSeekBar;
      AppCompatSeekBar trackSeekBar = rootView.findViewById(id);
      if (trackSeekBar == null) {
        break missingId;
      }

      id = R.id.trackUseBtn;
      TextView trackUseBtn = rootView.findViewById(id);
      if (trackUseBtn == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as trackItemParentView.
      return new ItemTrackBinding((ConstraintLayout) rootView, trackDes,
          trackDownloadingAnimationView, trackDownloadingCancelButton, trackDuration,
          trackEndBarrier, trackErrorImage, trackItemParentView, trackName, trackPlaybackBtn,
          trackSeekBar, trackUseBtn);
    }
    // id still holds the last value assigned before the break, which is the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
