package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerView;
import com.fenriro.android.sdk.ve.timeline.music.widget.SoundWaveView;

import java.util.Objects;

import resources.LayoutIds;
import resources.ViewIds;

public final class ViewMediaTrimmerContainerBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final SoundWaveView soundWaveView;

  @NonNull
  public final TextView trimmerPositionText;

  @NonNull
  public final MediaTrimmerView mediaTrimmerView;

  public ViewMediaTrimmerContainerBinding(@NonNull View rootView,
      @NonNull SoundWaveView soundWaveView, @NonNull TextView trimmerPositionText,
      @NonNull MediaTrimmerView mediaTrimmerView) {
    this.rootView = rootView;
    this.soundWaveView = soundWaveView;
    this.trimmerPositionText = trimmerPositionText;
    this.mediaTrimmerView = mediaTrimmerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMediaTrimmerContainerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the message "parent" before anything is inflated.
    Objects.requireNonNull(parent, "parent");
    // The layout is attached to parent, and bind runs on parent itself, so the required views are
    // looked up among parent's descendants.
    inflater.inflate(LayoutIds.view_media_trimmer_container, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewMediaTrimmerContainerBinding bind(@NonNull View rootView) {
    // Remembers the id of the last looked-up view so the error can name the missing one.
    int id;
    // Views are looked up in a fixed order. The first lookup that returns null leaves this block
    // with id still naming that view, so only the first missing view is reported.
    missingId: {
      id = ViewIds.audioSoundWaveView;
      SoundWaveView soundWaveView = rootView.findViewById(id);
      if (soundWaveView == null) {
        break missingId;
      }

      id = ViewIds.audioTrimmerPositionTextView;
      TextView trimmerPositionText = rootView.findViewById(id);
      if (trimmerPositionText == null) {
        break missingId;
      }

      id = ViewIds.mediaTrimmerView;
      MediaTrimmerView mediaTrimmerView = rootView.findViewById(id);
      if (mediaTrimmerView == null) {
        break missingId;
      }

      // This is reached only when all three lookups returned a view.
      return new ViewMediaTrimmerContainerBinding((View) rootView, soundWaveView,
          trimmerPositionText, mediaTrimmerView);
    }
    // The numeric id becomes its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
