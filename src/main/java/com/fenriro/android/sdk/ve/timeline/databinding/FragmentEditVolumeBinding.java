/*
 * Gives typed access to the views of a volume-editing layout rooted in a LinearLayout: two
 * AppCompat image views, a title and a value text view, and an AppCompat seek bar. inflate builds
 * the view tree and hands its root to bind. bind finds the five children by ID and constructs the
 * binding only when all exist; otherwise it throws with the missing ID's resource name. The fields
 * are public and final, so callers read the views directly once binding returns.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;

/**
 * The views of fragment_edit_volume, looked up once in bind; every field is set in the constructor.
 */
public final class FragmentEditVolumeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView volumeCloseButton;

  @NonNull
  public final AppCompatImageView volumeDoneButton;

  @NonNull
  public final TextView volumeTitleView;

  @NonNull
  public final TextView volumeValueView;

  @NonNull
  public final AppCompatSeekBar volumeSeekBar;

  /**
   * Reached only from bind, with every view already checked for null.
   */
  private FragmentEditVolumeBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView volumeCloseButton, @NonNull AppCompatImageView volumeDoneButton, @NonNull TextView volumeTitleView, @NonNull TextView volumeValueView, @NonNull AppCompatSeekBar volumeSeekBar) {
    this.rootView = rootView;
    this.volumeCloseButton = volumeCloseButton;
    this.volumeDoneButton = volumeDoneButton;
    this.volumeTitleView = volumeTitleView;
    this.volumeValueView = volumeValueView;
    this.volumeSeekBar = volumeSeekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditVolumeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditVolumeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; parent only supplies layout params unless attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_edit_volume, parent, false);
    // parent must be non-null here, since addView is called on it when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditVolumeBinding bind(@NonNull View rootView) {
    int id;
    // Example: if volumeValueView is absent, id equals R.id.volumeValueView at the break. Three
    // lookups have already succeeded, and volumeSeekBar is never searched for.
    missingId: {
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

      id = R.id.volumeTitleView;
      TextView volumeTitleView = rootView.findViewById(id);
      if (volumeTitleView == null) {
        break missingId;
      }

      id = R.id.volumeValueView;
      TextView volumeValueView = rootView.findViewById(id);
      if (volumeValueView == null) {
        break missingId;
      }

      id = R.id.volumeSeekBar;
      AppCompatSeekBar volumeSeekBar = rootView.findViewById(id);
      if (volumeSeekBar == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, or a ClassCastException is thrown.
      return new FragmentEditVolumeBinding((LinearLayout) rootView, volumeCloseButton, volumeDoneButton, volumeTitleView, volumeValueView, volumeSeekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the ID's package:type/entry name, which is appended to the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
