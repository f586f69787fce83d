/*
 * Binds the media trimmer container layout: inflate attaches the layout to a given parent and then
 * calls bind on that parent, and bind finds the sound wave, trimmer and position text views by ID,
 * building the binding only if all three exist.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerView;
import com.fenriro.android.sdk.ve.timeline.music.widget.SoundWaveView;
import java.util.Objects;

/**
 * The views of view_media_trimmer_container, looked up once in bind; every field is set in the constructor.
 */
public final class ViewMediaTrimmerContainerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final SoundWaveView soundWaveView;

  @NonNull
  public final MediaTrimmerView mediaTrimmerView;

  @NonNull
  public final TextView audioTrimmerPositionTextView;

  /**
   * Private, so bind is the only way to build an instance, and only after every view was found.
   */
  private ViewMediaTrimmerContainerBinding(@NonNull View rootView, @NonNull SoundWaveView soundWaveView, @NonNull MediaTrimmerView mediaTrimmerView, @NonNull TextView audioTrimmerPositionTextView) {
    this.rootView = rootView;
    this.soundWaveView = soundWaveView;
    this.mediaTrimmerView = mediaTrimmerView;
    this.audioTrimmerPositionTextView = audioTrimmerPositionTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** Inflates the layout into [parent], which becomes the root. */
  @NonNull
  public static ViewMediaTrimmerContainerBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated views to parent, so the lookups in bind
    // search from parent rather than from a separately returned view.
    inflater.inflate(R.layout.view_media_trimmer_container, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewMediaTrimmerContainerBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so it still holds the ID whose lookup failed after a
    // break.
    int id;
    missingId: {
      id = R.id.soundWaveView;
      SoundWaveView soundWaveView = rootView.findViewById(id);
      if (soundWaveView == null) {
        break missingId;
      }

      id = R.id.mediaTrimmerView;
      MediaTrimmerView mediaTrimmerView = rootView.findViewById(id);
      if (mediaTrimmerView == null) {
        break missingId;
      }

      id = R.id.audioTrimmerPositionTextView;
      TextView audioTrimmerPositionTextView = rootView.findViewById(id);
      if (audioTrimmerPositionTextView == null) {
        break missingId;
      }

      return new ViewMediaTrimmerContainerBinding(rootView, soundWaveView, mediaTrimmerView, audioTrimmerPositionTextView);
    }
    // Example: if soundWaveView is found but mediaTrimmerView is not, id is R.id.mediaTrimmerView
    // here and its resource name goes into the exception; lookups stop at the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
