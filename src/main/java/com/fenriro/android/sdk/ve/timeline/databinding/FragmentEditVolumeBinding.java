package com.fenriro.android.sdk.ve.timeline.databinding;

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

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Holds the root and five required children of the volume editing fragment layout.
 */
public final class FragmentEditVolumeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatSeekBar volumeSeekBar;

  @NonNull
  public final TextView volumeTitleView;

  @NonNull
  public final TextView volumeValueView;

  @NonNull
  public final AppCompatImageView volumeCloseButton;

  @NonNull
  public final AppCompatImageView volumeDoneButton;

  public FragmentEditVolumeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatSeekBar volumeSeekBar, @NonNull TextView volumeTitleView,
      @NonNull TextView volumeValueView, @NonNull AppCompatImageView volumeCloseButton,
      @NonNull AppCompatImageView volumeDoneButton) {
    this.rootView = rootView;
    this.volumeSeekBar = volumeSeekBar;
    this.volumeTitleView = volumeTitleView;
    this.volumeValueView = volumeValueView;
    this.volumeCloseButton = volumeCloseButton;
    this.volumeDoneButton = volumeDoneButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is done below, so a null parent is fine
    // when attachToParent is false.
    View root = inflater.inflate(LayoutIds.fragment_edit_volume, parent, false);
    if (attachToParent) {
      // This runs only when attachToParent is true, and parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditVolumeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = ViewIds.videoVolumeSeekBar;
      // The declared type is AppCompatSeekBar, so the layout must provide that class or a subclass
      // here. A plain SeekBar passes the lookup but fails the cast at this assignment.
      AppCompatSeekBar volumeSeekBar = rootView.findViewById(id);
      if (volumeSeekBar == null) {
        break missingId;
      }

      id = ViewIds.videoVolumeTitle;
      TextView volumeTitleView = rootView.findViewById(id);
      if (volumeTitleView == null) {
        break missingId;
      }

      id = ViewIds.videoVolumeValue;
      TextView volumeValueView = rootView.findViewById(id);
      if (volumeValueView == null) {
        break missingId;
      }

      id = ViewIds.volumeCloseButton;
      // Both buttons are typed as AppCompatImageView, so the same class rule applies to these ids.
      AppCompatImageView volumeCloseButton = rootView.findViewById(id);
      if (volumeCloseButton == null) {
        break missingId;
      }

      id = ViewIds.volumeDoneButton;
      AppCompatImageView volumeDoneButton = rootView.findViewById(id);
      if (volumeDoneButton == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Otherwise this cast throws ClassCastException after
      // all five children were found.
      return new FragmentEditVolumeBinding((ConstraintLayout) rootView, volumeSeekBar,
          volumeTitleView, volumeValueView, volumeCloseButton, volumeDoneButton);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
