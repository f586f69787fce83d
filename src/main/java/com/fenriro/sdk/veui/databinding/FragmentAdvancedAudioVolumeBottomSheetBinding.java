/*
 * Holds typed references to the views of the advanced audio volume bottom sheet layout: two seek
 * bars, each with a title and a value text, plus close and done image views. Callers either
 * inflate the layout through inflate or wrap an existing view tree through bind, and both paths
 * end in bind. bind looks up each view by ID and builds an instance only when all of them are
 * found. Once built, callers read the views straight from the public final fields, and getRoot
 * returns the ConstraintLayout that was handed to bind.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class FragmentAdvancedAudioVolumeBottomSheetBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field holds the view found under the ID of the same name; bind either fills all of
   * them or throws, so none is null after construction.
   */
  @NonNull
  public final AppCompatSeekBar externalVideoVolumeSeekBar;

  @NonNull
  public final TextView externalVideoVolumeTitle;

  @NonNull
  public final TextView externalVideoVolumeValue;

  @NonNull
  public final AppCompatSeekBar recordedVideoVolumeSeekBar;

  @NonNull
  public final TextView recordedVideoVolumeTitle;

  @NonNull
  public final TextView recordedVideoVolumeValue;

  @NonNull
  public final AppCompatImageView volumeCloseButton;

  @NonNull
  public final AppCompatImageView volumeDoneButton;

  /**
   * Private, so instances come only from bind, which has already checked every argument.
   */
  private FragmentAdvancedAudioVolumeBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatSeekBar externalVideoVolumeSeekBar, @NonNull TextView externalVideoVolumeTitle,
      @NonNull TextView externalVideoVolumeValue, @NonNull AppCompatSeekBar recordedVideoVolumeSeekBar,
      @NonNull TextView recordedVideoVolumeTitle, @NonNull TextView recordedVideoVolumeValue,
      @NonNull AppCompatImageView volumeCloseButton, @NonNull AppCompatImageView volumeDoneButton) {
    this.rootView = rootView;
    this.externalVideoVolumeSeekBar = externalVideoVolumeSeekBar;
    this.externalVideoVolumeTitle = externalVideoVolumeTitle;
    this.externalVideoVolumeValue = externalVideoVolumeValue;
    this.recordedVideoVolumeSeekBar = recordedVideoVolumeSeekBar;
    this.recordedVideoVolumeTitle = recordedVideoVolumeTitle;
    this.recordedVideoVolumeValue = recordedVideoVolumeValue;
    this.volumeCloseButton = volumeCloseButton;
    this.volumeDoneButton = volumeDoneButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static FragmentAdvancedAudioVolumeBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdvancedAudioVolumeBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so that the root's layout params are built from it;
    // attaching is left to addView below, so bind sees the same root either way. attachToParent
    // true needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_advanced_audio_volume_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdvancedAudioVolumeBottomSheetBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, after a break, it still holds the ID of the first view
    // that was not found.
    int id;
    // A break out of this labeled block skips the return and falls through to the throw below.
    // Checks run in field order, so if both volumeCloseButton and volumeDoneButton are missing,
    // the error names volumeCloseButton.
    missingId: {
      id = R.id.externalVideoVolumeSeekBar;
      AppCompatSeekBar externalVideoVolumeSeekBar = rootView.findViewById(id);
      if (externalVideoVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.externalVideoVolumeTitle;
      TextView externalVideoVolumeTitle = rootView.findViewById(id);
      if (externalVideoVolumeTitle == null) {
        break missingId;
      }

      id = R.id.externalVideoVolumeValue;
      TextView externalVideoVolumeValue = rootView.findViewById(id);
      if (externalVideoVolumeValue == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeSeekBar;
      AppCompatSeekBar recordedVideoVolumeSeekBar = rootView.findViewById(id);
      if (recordedVideoVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeTitle;
      TextView recordedVideoVolumeTitle = rootView.findViewById(id);
      if (recordedVideoVolumeTitle == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeValue;
      TextView recordedVideoVolumeValue = rootView.findViewById(id);
      if (recordedVideoVolumeValue == null) {
        break missingId;
      }

      id = R.id.volumeCloseButton;
      AppCompatImageView volumeCloseButton = rootView.findViewById(id);
      if (volumeCloseButton == null) {
        break missingId;
      }

      id = R.id.volumeDoneButton;
      AppCompatImageView volumeDoneButton = rootView.findViewById(id);
      if (volumeDoneButton == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type fails here
      // with ClassCastException instead of the missing-ID error.
      return new FragmentAdvancedAudioVolumeBottomSheetBinding((ConstraintLayout) rootView,
          externalVideoVolumeSeekBar, externalVideoVolumeTitle, externalVideoVolumeValue,
          recordedVideoVolumeSeekBar, recordedVideoVolumeTitle, recordedVideoVolumeValue,
          volumeCloseButton, volumeDoneButton);
    }
    // getResourceName turns the numeric ID that caused the break into its full package:type/entry
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
