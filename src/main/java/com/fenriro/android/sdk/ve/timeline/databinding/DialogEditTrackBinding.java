package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerContainerView;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Holds the root and eighteen required children of the track editing dialog, all resolved by bind.
 */
public final class DialogEditTrackBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView audioDurationView;

  @NonNull
  public final TextView audioDurationTitleView;

  @NonNull
  public final SeekBar fadeInSeekBar;

  @NonNull
  public final TextView fadeInTitleView;

  @NonNull
  public final TextView fadeInValueView;

  @NonNull
  public final SeekBar fadeOutSeekBar;

  @NonNull
  public final TextView fadeOutTitleView;

  @NonNull
  public final TextView fadeOutValueView;

  @NonNull
  public final TextView positionView;

  @NonNull
  public final SeekBar volumeSeekBar;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView doneButton;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView volumeLabelView;

  @NonNull
  public final TextView volumePercentView;

  @NonNull
  public final Group fadesGroup;

  @NonNull
  public final Guideline midGuideline;

  @NonNull
  public final MediaTrimmerContainerView trimmerView;

  public DialogEditTrackBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView audioDurationView, @NonNull TextView audioDurationTitleView,
      @NonNull SeekBar fadeInSeekBar, @NonNull TextView fadeInTitleView,
      @NonNull TextView fadeInValueView, @NonNull SeekBar fadeOutSeekBar,
      @NonNull TextView fadeOutTitleView, @NonNull TextView fadeOutValueView,
      @NonNull TextView positionView, @NonNull SeekBar volumeSeekBar,
      @NonNull ImageView closeButton, @NonNull ImageView doneButton, @NonNull TextView nameView,
      @NonNull TextView volumeLabelView, @NonNull TextView volumePercentView,
      @NonNull Group fadesGroup, @NonNull Guideline midGuideline,
      @NonNull MediaTrimmerContainerView trimmerView) {
    this.rootView = rootView;
    this.audioDurationView = audioDurationView;
    this.audioDurationTitleView = audioDurationTitleView;
    this.fadeInSeekBar = fadeInSeekBar;
    this.fadeInTitleView = fadeInTitleView;
    this.fadeInValueView = fadeInValueView;
    this.fadeOutSeekBar = fadeOutSeekBar;
    this.fadeOutTitleView = fadeOutTitleView;
    this.fadeOutValueView = fadeOutValueView;
    this.positionView = positionView;
    this.volumeSeekBar = volumeSeekBar;
    this.closeButton = closeButton;
    this.doneButton = doneButton;
    this.nameView = nameView;
    this.volumeLabelView = volumeLabelView;
    this.volumePercentView = volumePercentView;
    this.fadesGroup = fadesGroup;
    this.midGuideline = midGuideline;
    this.trimmerView = trimmerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; adding the view is left to the step below.
    View root = inflater.inflate(LayoutIds.dialog_edit_track, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditTrackBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // Lookups stop at the first missing view. For example, if audioFadeInSeekBar is absent, the
    // fifteen lookups after it never run, and only that id is reported.
    missingId: {
      id = ViewIds.audioDurationTextView;
      // findViewById searches rootView and all of its descendants and returns the first match, so
      // each id must be unique within this layout.
      TextView audioDurationView = rootView.findViewById(id);
      if (audioDurationView == null) {
        break missingId;
      }

      id = ViewIds.audioDurationTitleTextView;
      TextView audioDurationTitleView = rootView.findViewById(id);
      if (audioDurationTitleView == null) {
        break missingId;
      }

      id = ViewIds.audioFadeInSeekBar;
      SeekBar fadeInSeekBar = rootView.findViewById(id);
      if (fadeInSeekBar == null) {
        break missingId;
      }

      id = ViewIds.audioFadeInTitleView;
      TextView fadeInTitleView = rootView.findViewById(id);
      if (fadeInTitleView == null) {
        break missingId;
      }

      id = ViewIds.audioFadeInValueView;
      TextView fadeInValueView = rootView.findViewById(id);
      if (fadeInValueView == null) {
        break missingId;
      }

      id = ViewIds.audioFadeOutSeekBar;
      SeekBar fadeOutSeekBar = rootView.findViewById(id);
      if (fadeOutSeekBar == null) {
        break missingId;
      }

      id = ViewIds.audioFadeOutTitleView;
      TextView fadeOutTitleView = rootView.findViewById(id);
      if (fadeOutTitleView == null) {
        break missingId;
      }

      id = ViewIds.audioFadeOutValueView;
      TextView fadeOutValueView = rootView.findViewById(id);
      if (fadeOutValueView == null) {
        break missingId;
      }

      id = ViewIds.audioPositionTextView;
      TextView positionView = rootView.findViewById(id);
      if (positionView == null) {
        break missingId;
      }

      id = ViewIds.audioVolumeSeekBar;
      SeekBar volumeSeekBar = rootView.findViewById(id);
      if (volumeSeekBar == null) {
        break missingId;
      }

      // These three ids are also required by DialogEditEqualizerEffectsBinding, so renaming one of
      // them affects both bindings.
      id = ViewIds.editTrackCloseBtn;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = ViewIds.editTrackDoneBtn;
      ImageView doneButton = rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = ViewIds.editTrackName;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = ViewIds.editTrackVolumeLabelView;
      TextView volumeLabelView = rootView.findViewById(id);
      if (volumeLabelView == null) {
        break missingId;
      }

      id = ViewIds.editTrackVolumePercentView;
      TextView volumePercentView = rootView.findViewById(id);
      if (volumePercentView == null) {
        break missingId;
      }

      // Group and Guideline are ConstraintLayout helper views, but they are still found by id like
      // any other child, so they must exist in the layout.
      id = ViewIds.groupOfFades;
      Group fadesGroup = rootView.findViewById(id);
      if (fadesGroup == null) {
        break missingId;
      }

      id = ViewIds.midGuideline;
      Guideline midGuideline = rootView.findViewById(id);
      if (midGuideline == null) {
        break missingId;
      }

      id = ViewIds.trimmerView;
      // The generic lookup casts to the declared type at this assignment. A view of another class
      // under this id throws ClassCastException instead of reaching the null check.
      MediaTrimmerContainerView trimmerView = rootView.findViewById(id);
      if (trimmerView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. The cast runs only after all eighteen lookups
      // succeed.
      return new DialogEditTrackBinding((ConstraintLayout) rootView, audioDurationView,
          audioDurationTitleView, fadeInSeekBar, fadeInTitleView, fadeInValueView, fadeOutSeekBar,
          fadeOutTitleView, fadeOutValueView, positionView, volumeSeekBar, closeButton, doneButton,
          nameView, volumeLabelView, volumePercentView, fadesGroup, midGuideline, trimmerView);
    }
    // getResourceName turns the failed id back into its package-qualified name for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
