package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import resources.LayoutIds;
import resources.ViewIds;

public final class ViewVoiceRecordingButtonBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final AppCompatImageView voiceRecordingIcon;

  public ViewVoiceRecordingButtonBinding(@NonNull View rootView,
      @NonNull AppCompatImageView voiceRecordingIcon) {
    this.rootView = rootView;
    this.voiceRecordingIcon = voiceRecordingIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVoiceRecordingButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // The layout is attached to parent, and bind runs on parent, so the icon is found among
    // parent's descendants.
    inflater.inflate(LayoutIds.view_voice_recording_button, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewVoiceRecordingButtonBinding bind(@NonNull View rootView) {
    int id;
    // If the icon lookup returns null, the block exits with id naming it, and the error path
    // reports it.
    missingId: {
      id = ViewIds.voiceRecordingIcon;
      AppCompatImageView voiceRecordingIcon = rootView.findViewById(id);
      if (voiceRecordingIcon == null) {
        break missingId;
      }

      return new ViewVoiceRecordingButtonBinding((View) rootView, voiceRecordingIcon);
    }
    // The numeric id becomes its resource name for a readable error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
