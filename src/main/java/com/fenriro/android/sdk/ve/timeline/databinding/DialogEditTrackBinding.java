/*
 * Gives typed access to the thirteen child views of a track-editing layout whose root is a
 * ConstraintLayout: two image views, several text labels, a MediaTrimmerContainerView, three seek
 * bars with their value labels, and a constraint Group. inflate turns the layout resource into
 * views and passes the root to bind. bind finds each child by ID in a fixed order and builds the
 * binding through the private constructor only when all of them are present. The first missing ID
 * aborts with a NullPointerException whose message carries that ID's resource name.
 */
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
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerContainerView;

/**
 * The views of dialog_edit_track, looked up once in bind; every field is set in the constructor.
 */
public final class DialogEditTrackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView editTrackCloseBtn;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final ImageView editTrackDoneBtn;

  @NonNull
  public final TextView positionView;

  @NonNull
  public final TextView audioDurationView;

  /**
   * findViewById in bind infers its return type from this declaration, so the view at this ID in
   * the layout must be this class or a subclass, or the assignment fails with a
   * ClassCastException.
   */
  @NonNull
  public final MediaTrimmerContainerView trimmerView;

  @NonNull
  public final SeekBar volumeSeekBar;

  @NonNull
  public final TextView volumePercentView;

  @NonNull
  public final SeekBar fadeInSeekBar;

  @NonNull
  public final TextView fadeInValueView;

  @NonNull
  public final SeekBar fadeOutSeekBar;

  @NonNull
  public final TextView fadeOutValueView;

  /**
   * In ConstraintLayout a Group changes the visibility of all the views it references together;
   * here it is bound like any other view.
   */
  @NonNull
  public final Group groupOfFades;

  private DialogEditTrackBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView editTrackCloseBtn, @NonNull TextView nameView, @NonNull ImageView editTrackDoneBtn, @NonNull TextView positionView, @NonNull TextView audioDurationView, @NonNull MediaTrimmerContainerView trimmerView, @NonNull SeekBar volumeSeekBar, @NonNull TextView volumePercentView, @NonNull SeekBar fadeInSeekBar, @NonNull TextView fadeInValueView, @NonNull SeekBar fadeOutSeekBar, @NonNull TextView fadeOutValueView, @NonNull Group groupOfFades) {
    this.rootView = rootView;
    this.editTrackCloseBtn = editTrackCloseBtn;
    this.nameView = nameView;
    this.editTrackDoneBtn = editTrackDoneBtn;
    this.positionView = positionView;
    this.audioDurationView = audioDurationView;
    this.trimmerView = trimmerView;
    this.volumeSeekBar = volumeSeekBar;
    this.volumePercentView = volumePercentView;
    this.fadeInSeekBar = fadeInSeekBar;
    this.fadeInValueView = fadeInValueView;
    this.fadeOutSeekBar = fadeOutSeekBar;
    this.fadeOutValueView = fadeOutValueView;
    this.groupOfFades = groupOfFades;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params come only from the layout itself and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditTrackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; parent only supplies layout params unless attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_edit_track, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditTrackBinding bind(@NonNull View rootView) {
    int id;
    // Example: if fadeInSeekBar is absent, id holds R.id.fadeInSeekBar at the break. By then the
    // eight earlier lookups have succeeded, and the four later ones are skipped.
    missingId: {
      id = R.id.editTrackCloseBtn;
      ImageView editTrackCloseBtn = rootView.findViewById(id);
      if (editTrackCloseBtn == null) {
        break missingId;
      }

      id = R.id.nameView;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.editTrackDoneBtn;
      ImageView editTrackDoneBtn = rootView.findViewById(id);
      if (editTrackDoneBtn == null) {
        break missingId;
      }

      id = R.id.positionView;
      TextView positionView = rootView.findViewById(id);
      if (positionView == null) {
        break missingId;
      }

      id = R.id.audioDurationView;
      TextView audioDurationView = rootView.findViewById(id);
      if (audioDurationView == null) {
        break missingId;
      }

      id = R.id.trimmerView;
      MediaTrimmerContainerView trimmerView = rootView.findViewById(id);
      if (trimmerView == null) {
        break missingId;
      }

      id = R.id.volumeSeekBar;
      SeekBar volumeSeekBar = rootView.findViewById(id);
      if (volumeSeekBar == null) {
        break missingId;
      }

      id = R.id.volumePercentView;
      TextView volumePercentView = rootView.findViewById(id);
      if (volumePercentView == null) {
        break missingId;
      }

      id = R.id.fadeInSeekBar;
      SeekBar fadeInSeekBar = rootView.findViewById(id);
      if (fadeInSeekBar == null) {
        break missingId;
      }

      id = R.id.fadeInValueView;
      TextView fadeInValueView = rootView.findViewById(id);
      if (fadeInValueView == null) {
        break missingId;
      }

      id = R.id.fadeOutSeekBar;
      SeekBar fadeOutSeekBar = rootView.findViewById(id);
      if (fadeOutSeekBar == null) {
        break missingId;
      }

      id = R.id.fadeOutValueView;
      TextView fadeOutValueView = rootView.findViewById(id);
      if (fadeOutValueView == null) {
        break missingId;
      }

      id = R.id.groupOfFades;
      Group groupOfFades = rootView.findViewById(id);
      if (groupOfFades == null) {
        break missingId;
      }

      // Requires the inflated root to be a ConstraintLayout; another root type throws
      // ClassCastException before any binding exists.
      return new DialogEditTrackBinding((ConstraintLayout) rootView, editTrackCloseBtn, nameView, editTrackDoneBtn, positionView, audioDurationView, trimmerView, volumeSeekBar, volumePercentView, fadeInSeekBar, fadeInValueView, fadeOutSeekBar, fadeOutValueView, groupOfFades);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
