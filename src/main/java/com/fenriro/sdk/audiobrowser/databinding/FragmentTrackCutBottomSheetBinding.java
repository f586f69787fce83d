/*
 * Binds the track-cut bottom-sheet layout: a TrackCutView from the core UI package, cover, title,
 * subtitle, duration and start-time text, apply and close icons, plus background and divider
 * views. inflate inflates detached and adds the root to the parent only on request, then bind
 * looks up all thirteen child views by ID in a fixed order. The private constructor runs only when
 * every view is found. Otherwise the first missing ID is reported in a NullPointerException.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.core.ui.widget.TrackCutView;

public final class FragmentTrackCutBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView choosePart;

  /**
   * Fields typed only as View, like this one, allow just base View calls without a cast.
   */
  @NonNull
  public final View controlsBackground;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView timeStart;

  @NonNull
  public final View trackBackground;

  @NonNull
  public final AppCompatImageView trackCover;

  @NonNull
  public final AppCompatImageView trackCutApply;

  @NonNull
  public final View trackCutBackground;

  @NonNull
  public final AppCompatImageView trackCutClose;

  /**
   * Its class comes from the core UI package, so a layout naming a different class under
   * trackCutView fails the assignment in bind with ClassCastException.
   */
  @NonNull
  public final TrackCutView trackCutView;

  @NonNull
  public final AppCompatTextView trackDuration;

  @NonNull
  public final AppCompatTextView trackSubtitle;

  @NonNull
  public final AppCompatTextView trackTitle;

  /**
   * Private, leaving bind as the only caller, so every field refers to a view that a lookup
   * actually found.
   */
  private FragmentTrackCutBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView choosePart, @NonNull View controlsBackground,
      @NonNull View divider, @NonNull AppCompatTextView timeStart, @NonNull View trackBackground,
      @NonNull AppCompatImageView trackCover, @NonNull AppCompatImageView trackCutApply,
      @NonNull View trackCutBackground, @NonNull AppCompatImageView trackCutClose,
      @NonNull TrackCutView trackCutView, @NonNull AppCompatTextView trackDuration,
      @NonNull AppCompatTextView trackSubtitle, @NonNull AppCompatTextView trackTitle) {
    this.rootView = rootView;
    this.choosePart = choosePart;
    this.controlsBackground = controlsBackground;
    this.divider = divider;
    this.timeStart = timeStart;
    this.trackBackground = trackBackground;
    this.trackCover = trackCover;
    this.trackCutApply = trackCutApply;
    this.trackCutBackground = trackCutBackground;
    this.trackCutClose = trackCutClose;
    this.trackCutView = trackCutView;
    this.trackDuration = trackDuration;
    this.trackSubtitle = trackSubtitle;
    this.trackTitle = trackTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrackCutBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout attributes are not turned into LayoutParams at
    // inflation, so the container it is later added to decides its size.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackCutBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root rather than the parent, which bind
    // requires.
    View root = inflater.inflate(R.layout.fragment_track_cut_bottom_sheet, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackCutBottomSheetBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // Thirteen lookups run in field order. For example, if trackCutView is absent, the nine before
    // it succeed, id is left at R.id.trackCutView, and that ID is reported even if later views are
    // missing too.
    missingId: {
      id = R.id.choosePart;
      AppCompatTextView choosePart = rootView.findViewById(id);
      if (choosePart == null) {
        break missingId;
      }

      id = R.id.controlsBackground;
      View controlsBackground = rootView.findViewById(id);
      if (controlsBackground == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.timeStart;
      AppCompatTextView timeStart = rootView.findViewById(id);
      if (timeStart == null) {
        break missingId;
      }

      id = R.id.trackBackground;
      View trackBackground = rootView.findViewById(id);
      if (trackBackground == null) {
        break missingId;
      }

      id = R.id.trackCover;
      AppCompatImageView trackCover = rootView.findViewById(id);
      if (trackCover == null) {
        break missingId;
      }

      id = R.id.trackCutApply;
      AppCompatImageView trackCutApply = rootView.findViewById(id);
      if (trackCutApply == null) {
        break missingId;
      }

      id = R.id.trackCutBackground;
      View trackCutBackground = rootView.findViewById(id);
      if (trackCutBackground == null) {
        break missingId;
      }

      id = R.id.trackCutClose;
      AppCompatImageView trackCutClose = rootView.findViewById(id);
      if (trackCutClose == null) {
        break missingId;
      }

      id = R.id.trackCutView;
      TrackCutView trackCutView = rootView.findViewById(id);
      if (trackCutView == null) {
        break missingId;
      }

      id = R.id.trackDuration;
      AppCompatTextView trackDuration = rootView.findViewById(id);
      if (trackDuration == null) {
        break missingId;
      }

      id = R.id.trackSubtitle;
      AppCompatTextView trackSubtitle = rootView.findViewById(id);
      if (trackSubtitle == null) {
        break missingId;
      }

      // Last lookup; passing it means all thirteen views were found.
      id = R.id.trackTitle;
      AppCompatTextView trackTitle = rootView.findViewById(id);
      if (trackTitle == null) {
        break missingId;
      }

      // The cast applies only to the root; every child was already typed by its own assignment.
      return new FragmentTrackCutBottomSheetBinding((ConstraintLayout) rootView, choosePart,
          controlsBackground, divider, timeStart, trackBackground, trackCover, trackCutApply,
          trackCutBackground, trackCutClose, trackCutView, trackDuration, trackSubtitle,
          trackTitle);
    }
    // getResourceName renders the failing id as its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
