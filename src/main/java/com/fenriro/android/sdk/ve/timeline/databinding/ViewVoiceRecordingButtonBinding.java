/*
 * Binds the voice recording button layout, whose only required view is the voiceRecordingIcon
 * image; inflate attaches the layout to a parent and binds from that parent.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;
import java.util.Objects;

/**
 * The views of view_voice_recording_button, looked up once in bind; every field is set in the constructor.
 */
public final class ViewVoiceRecordingButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView voiceRecordingIcon;

  /**
   * Only bind calls this, with an icon view it has already found.
   */
  private ViewVoiceRecordingButtonBinding(@NonNull View rootView, @NonNull AppCompatImageView voiceRecordingIcon) {
    this.rootView = rootView;
    this.voiceRecordingIcon = voiceRecordingIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** Inflates the layout into [parent], which becomes the root. */
  @NonNull
  public static ViewVoiceRecordingButtonBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // Attaching to parent means bind searches from parent, which getRoot then returns.
    inflater.inflate(R.layout.view_voice_recording_button, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewVoiceRecordingButtonBinding bind(@NonNull View rootView) {
    // Holds the looked-up ID so the error path after the labeled block can name it.
    int id;
    missingId: {
      id = R.id.voiceRecordingIcon;
      AppCompatImageView voiceRecordingIcon = rootView.findViewById(id);
      if (voiceRecordingIcon == null) {
        break missingId;
      }

      return new ViewVoiceRecordingButtonBinding(rootView, voiceRecordingIcon);
    }
    // Reached only through the break when voiceRecordingIcon is absent; the ID is turned into its
    // resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
