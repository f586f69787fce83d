/*
 * Collects the fourteen views of the media timeline container layout into one object of typed,
 * non-null references. Unlike bindings that create their own root, inflate adds the layout's
 * content straight into a required parent and then binds that parent. The parent therefore becomes
 * the root and must be a view under which all fourteen ids can be found. bind does the lookups in
 * a fixed order and builds the object only when every one succeeds; otherwise it throws with the
 * id that failed.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineSingleView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView;
import com.fenriro.sdk.veui.ui.widget.timeline.VideoVolumeView;
import com.google.android.material.textview.MaterialTextView;

public final class ViewMediaTimelineContainerBinding implements ViewBinding {
  /**
   * Typed only as View because the root is whatever view bind was given, which after inflate is
   * the caller's parent rather than a view from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView timelineAddVideo;

  @NonNull
  public final View timelineContainerBottomTouchLine;

  @NonNull
  public final MaterialTextView timelineContainerCurrentDuration;

  /**
   * A child found by id inside the root, not the root itself; the root is held separately in
   * rootView.
   */
  @NonNull
  public final ConstraintLayout timelineContainerParentView;

  @NonNull
  public final View timelineContainerPlayerLine;

  @NonNull
  public final MaterialTextView timelineContainerTotalDuration;

  @NonNull
  public final View timelineEffectContainerBottomIncrementIndicatorView;

  @NonNull
  public final View timelineEffectContainerBottomShadowView;

  @NonNull
  public final View timelineEffectContainerTopIncrementIndicatorView;

  @NonNull
  public final View timelineEffectContainerTopShadowView;

  @NonNull
  public final TimelineEffectsContainerView timelineEffectContainerView;

  @NonNull
  public final TimelineSingleView timelineSingleTimelineView;

  @NonNull
  public final TimelineVideoContainerView timelineVideoTimelineView;

  @NonNull
  public final VideoVolumeView videoVolumeView;

  /**
   * Private, so every instance comes from bind after all fourteen lookups have returned non-null
   * views.
   */
  private ViewMediaTimelineContainerBinding(@NonNull View rootView,
      @NonNull AppCompatImageView timelineAddVideo,
      @NonNull View timelineContainerBottomTouchLine,
      @NonNull MaterialTextView timelineContainerCurrentDuration,
      @NonNull ConstraintLayout timelineContainerParentView,
      @NonNull View timelineContainerPlayerLine,
      @NonNull MaterialTextView timelineContainerTotalDuration,
      @NonNull View timelineEffectContainerBottomIncrementIndicatorView,
      @NonNull View timelineEffectContainerBottomShadowView,
      @NonNull View timelineEffectContainerTopIncrementIndicatorView,
      @NonNull View timelineEffectContainerTopShadowView,
      @NonNull TimelineEffectsContainerView timelineEffectContainerView,
      @NonNull TimelineSingleView timelineSingleTimelineView,
      @NonNull TimelineVideoContainerView timelineVideoTimelineView,
      @NonNull VideoVolumeView videoVolumeView) {
    this.rootView = rootView;
    this.timelineAddVideo = timelineAddVideo;
    this.timelineContainerBottomTouchLine = timelineContainerBottomTouchLine;
    this.timelineContainerCurrentDuration = timelineContainerCurrentDuration;
    this.timelineContainerParentView = timelineContainerParentView;
    this.timelineContainerPlayerLine = timelineContainerPlayerLine;
    this.timelineContainerTotalDuration = timelineContainerTotalDuration;
    this.timelineEffectContainerBottomIncrementIndicatorView = timelineEffectContainerBottomIncrementIndicatorView;
    this.timelineEffectContainerBottomShadowView = timelineEffectContainerBottomShadowView;
    this.timelineEffectContainerTopIncrementIndicatorView = timelineEffectContainerTopIncrementIndicatorView;
    this.timelineEffectContainerTopShadowView = timelineEffectContainerTopShadowView;
    this.timelineEffectContainerView = timelineEffectContainerView;
    this.timelineSingleTimelineView = timelineSingleTimelineView;
    this.timelineVideoTimelineView = timelineVideoTimelineView;
    this.videoVolumeView = videoVolumeView;
  }

  /**
   * Returns the bound view; after inflate this is the parent passed in, so callers get back the
   * container they supplied.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Only a form that takes a parent exists here. The content goes straight into parent, so there
   * is no detached root to return and no attach flag to pass.
   */
  @NonNull
  public static ViewMediaTimelineContainerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Enforces the annotation at runtime: a null parent fails here with the message parent, before
    // any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, which is why bind is called
    // on parent and not on the return value.
    inflater.inflate(R.layout.view_media_timeline_container, parent);
    return bind(parent);
  }

  /**
   * Accepts any View as root because nothing is cast; it only has to contain all fourteen ids
   * among itself and its descendants, as searched by findViewById.
   */
  @NonNull
  public static ViewMediaTimelineContainerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // Lookups follow field order, so a missing timelineAddVideo is reported even if later views
      // are absent too; each failure names only one id.
      id = R.id.timelineAddVideo;
      AppCompatImageView timelineAddVideo = rootView.findViewById(id);
      if (timelineAddVideo == null) {
        break missingId;
      }

      id = R.id.timelineContainerBottomTouchLine;
      View timelineContainerBottomTouchLine = rootView.findViewById(id);
      if (timelineContainerBottomTouchLine == null) {
        break missingId;
      }

      id = R.id.timelineContainerCurrentDuration;
      MaterialTextView timelineContainerCurrentDuration = rootView.findViewById(id);
      if (timelineContainerCurrentDuration == null) {
        break missingId;
      }

      id = R.id.timelineContainerParentView;
      ConstraintLayout timelineContainerParentView = rootView.findViewById(id);
      if (timelineContainerParentView == null) {
        break missingId;
      }

      id = R.id.timelineContainerPlayerLine;
      View timelineContainerPlayerLine = rootView.findViewById(id);
      if (timelineContainerPlayerLine == null) {
        break missingId;
      }

      id = R.id.timelineContainerTotalDuration;
      MaterialTextView timelineContainerTotalDuration = rootView.findViewById(id);
      if (timelineContainerTotalDuration == null) {
        break missingId;
      }

      id = R.id.timelineEffectContainerBottomIncrementIndicatorView;
      View timelineEffectContainerBottomIncrementIndicatorView = rootView.findViewById(id);
      if (timelineEffectContainerBottomIncrementIndicatorView == null) {
        break missingId;
      }

      id = R.id.timelineEffectContainerBottomShadowView;
      View timelineEffectContainerBottomShadowView = rootView.findViewById(id);
      if (timelineEffectContainerBottomShadowView == null) {
        break missingId;
      }

      id = R.id.timelineEffectContainerTopIncrementIndicatorView;
      View timelineEffectContainerTopIncrementIndicatorView = rootView.findViewById(id);
      if (timelineEffectContainerTopIncrementIndicatorView == null) {
        break missingId;
      }

      id = R.id.timelineEffectContainerTopShadowView;
      View timelineEffectContainerTopShadowView = rootView.findViewById(id);
      if (timelineEffectContainerTopShadowView == null) {
        break missingId;
      }

      // The declared type is TimelineEffectsContainerView. If the view under this id is another
      // class, the assignment from the generic findViewById throws ClassCastException before the
      // null check is reached.
      id = R.id.timelineEffectContainerView;
      TimelineEffectsContainerView timelineEffectContainerView = rootView.findViewById(id);
      if (timelineEffectContainerView == null) {
        break missingId;
      }

      id = R.id.timelineSingleTimelineView;
      TimelineSingleView timelineSingleTimelineView = rootView.findViewById(id);
      if (timelineSingleTimelineView == null) {
        break missingId;
      }

      id = R.id.timelineVideoTimelineView;
      TimelineVideoContainerView timelineVideoTimelineView = rootView.findViewById(id);
      if (timelineVideoTimelineView == null) {
        break missingId;
      }

      id = R.id.videoVolumeView;
      VideoVolumeView videoVolumeView = rootView.findViewById(id);
      if (videoVolumeView == null) {
        break missingId;
      }

      // rootView is passed through unchanged as the root, so the binding keeps whatever view the
      // caller bound.
      return new ViewMediaTimelineContainerBinding(rootView, timelineAddVideo,
          timelineContainerBottomTouchLine, timelineContainerCurrentDuration,
          timelineContainerParentView, timelineContainerPlayerLine, timelineContainerTotalDuration,
          timelineEffectContainerBottomIncrementIndicatorView,
          timelineEffectContainerBottomShadowView, timelineEffectContainerTopIncrementIndicatorView,
          timelineEffectContainerTopShadowView, timelineEffectContainerView,
          timelineSingleTimelineView, timelineVideoTimelineView, videoVolumeView);
    }
    // Turns the integer id into its package:type/entry name so the message says which of the
    // fourteen views is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
