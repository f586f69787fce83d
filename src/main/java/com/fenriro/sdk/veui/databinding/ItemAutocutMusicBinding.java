/*
 * Binds the item_autocut_music layout, a ConstraintLayout root with seven child views reached by
 * ID. inflate creates the layout and hands the root to bind. bind finds each child in a fixed
 * order, stops at the first one missing and throws with its resource name. Otherwise it builds the
 * binding with every field non-null. The root is exposed twice: through getRoot and as the public
 * background field.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ItemAutocutMusicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton adjustSoundBtn;

  @NonNull
  public final TextView artistName;

  /**
   * Refers to the same object as the private rootView, not to a separate child view.
   */
  @NonNull
  public final ConstraintLayout background;

  /**
   * Typed as a plain View, so a view of any class with this ID satisfies bind.
   */
  @NonNull
  public final View clickArea;

  @NonNull
  public final AppCompatImageView playStopView;

  @NonNull
  public final AppCompatImageView trackCover;

  @NonNull
  public final TextView trackName;

  @NonNull
  public final CircularProgressIndicator trackProgress;

  private ItemAutocutMusicBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton adjustSoundBtn, @NonNull TextView artistName,
      @NonNull ConstraintLayout background, @NonNull View clickArea,
      @NonNull AppCompatImageView playStopView, @NonNull AppCompatImageView trackCover,
      @NonNull TextView trackName, @NonNull CircularProgressIndicator trackProgress) {
    this.rootView = rootView;
    this.adjustSoundBtn = adjustSoundBtn;
    this.artistName = artistName;
    this.background = background;
    this.clickArea = clickArea;
    this.playStopView = playStopView;
    this.trackCover = trackCover;
    this.trackName = trackName;
    this.trackProgress = trackProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutocutMusicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAutocutMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false builds the root's layout params from parent without
    // attaching it; attaching happens next only when asked.
    View root = inflater.inflate(R.layout.item_autocut_music, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout whose tree holds all seven IDs; otherwise a cast throws
   * ClassCastException or the method throws NullPointerException naming the first missing ID.
   */
  @NonNull
  public static ItemAutocutMusicBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Each break leaves id set to the view that failed. For example, with artistName absent,
    // adjustSoundBtn is found, id then holds R.id.artistName, and the later lookups never run.
    missingId: {
      id = R.id.adjustSoundBtn;
      AppCompatImageButton adjustSoundBtn = rootView.findViewById(id);
      if (adjustSoundBtn == null) {
        break missingId;
      }

      id = R.id.artistName;
      TextView artistName = rootView.findViewById(id);
      if (artistName == null) {
        break missingId;
      }

      // The background field takes the root directly, so no lookup or null check is needed for it.
      ConstraintLayout background = (ConstraintLayout) rootView;

      id = R.id.clickArea;
      View clickArea = rootView.findViewById(id);
      if (clickArea == null) {
        break missingId;
      }

      id = R.id.playStopView;
      AppCompatImageView playStopView = rootView.findViewById(id);
      if (playStopView == null) {
        break missingId;
      }

      id = R.id.trackCover;
      AppCompatImageView trackCover = rootView.findViewById(id);
      if (trackCover == null) {
        break missingId;
      }

      id = R.id.trackName;
      TextView trackName = rootView.findViewById(id);
      if (trackName == null) {
        break missingId;
      }

      // findViewById casts to the declared type, so a view of another class under this ID throws
      // ClassCastException rather than reaching the missing-ID message.
      id = R.id.trackProgress;
      CircularProgressIndicator trackProgress = rootView.findViewById(id);
      if (trackProgress == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; rootView and background are the same
      // object.
      return new ItemAutocutMusicBinding((ConstraintLayout) rootView, adjustSoundBtn, artistName,
          background, clickArea, playStopView, trackCover, trackName, trackProgress);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the exception
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
