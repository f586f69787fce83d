package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.android.sdk.ve.timeline.music.widget.VoiceRecordingButton;
import com.fenriro.sdk.veui.ui.PlaybackControllerView;
import com.fenriro.sdk.veui.ui.widget.BoardView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Holds the CoordinatorLayout root and fourteen required children of the timeline editor fragment.
 */
public final class FragmentTimelineEditorBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final PlaybackControllerView playbackView;

  @NonNull
  public final FrameLayout actionButtonsContainer;

  @NonNull
  public final RecyclerView actionButtonsRecyclerView;

  @NonNull
  public final BoardView boardView;

  @NonNull
  public final ConstraintLayout parentView;

  @NonNull
  public final FrameLayout surfaceParentView;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final FrameLayout videoTimelineParentView;

  @NonNull
  public final TimelineContainerView videoTimelineView;

  @NonNull
  public final VoiceRecordingButton voiceRecordingButton;

  @NonNull
  public final FrameLayout voiceRecordingContainer;

  @NonNull
  public final TextView undoButton;

  public FragmentTimelineEditorBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Barrier barrier, @NonNull CoordinatorLayout container,
      @NonNull PlaybackControllerView playbackView,
      @NonNull FrameLayout actionButtonsContainer,
      @NonNull RecyclerView actionButtonsRecyclerView, @NonNull BoardView boardView,
      @NonNull ConstraintLayout parentView, @NonNull FrameLayout surfaceParentView,
      @NonNull SurfaceView surfaceView, @NonNull FrameLayout videoTimelineParentView,
      @NonNull TimelineContainerView videoTimelineView,
      @NonNull VoiceRecordingButton voiceRecordingButton,
      @NonNull FrameLayout voiceRecordingContainer, @NonNull TextView undoButton) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.container = container;
    this.playbackView = playbackView;
    this.actionButtonsContainer = actionButtonsContainer;
    this.actionButtonsRecyclerView = actionButtonsRecyclerView;
    this.boardView = boardView;
    this.parentView = parentView;
    this.surfaceParentView = surfaceParentView;
    this.surfaceView = surfaceView;
    this.videoTimelineParentView = videoTimelineParentView;
    this.videoTimelineView = videoTimelineView;
    this.voiceRecordingButton = voiceRecordingButton;
    this.voiceRecordingContainer = voiceRecordingContainer;
    this.undoButton = undoButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimelineEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is done below, so a null parent is fine
    // when attachToParent is false.
    View root = inflater.inflate(LayoutIds.fragment_timeline_editor, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimelineEditorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = ViewIds.bottomControlsBarrier;
      // Barrier is a ConstraintLayout helper view, but it still needs this id in the layout, or
      // binding fails here first.
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      // container is not looked up; it is the root itself, so container and rootView always refer
      // to the same object. This cast runs before the remaining lookups. A root of another class
      // therefore throws ClassCastException right after the barrier check, before any later id is
      // tried.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = ViewIds.playbackView;
      // Custom views such as PlaybackControllerView, BoardView and TimelineContainerView must be
      // declared with these exact classes or subclasses. Otherwise the typed assignment throws
      // ClassCastException.
      PlaybackControllerView playbackView = rootView.findViewById(id);
      if (playbackView == null) {
        break missingId;
      }

      id = ViewIds.timelineEffectEditorActionButtonsContainer;
      FrameLayout actionButtonsContainer = rootView.findViewById(id);
      if (actionButtonsContainer == null) {
        break missingId;
      }

      id = ViewIds.timelineEffectEditorActionButtonsRecyclerView;
      RecyclerView actionButtonsRecyclerView = rootView.findViewById(id);
      if (actionButtonsRecyclerView == null) {
        break missingId;
      }

      id = ViewIds.timelineEffectEditorBoardView;
      BoardView boardView = rootView.findViewById(id);
      if (boardView == null) {
        break missingId;
      }

      id = ViewIds.timelineEffectEditorParentView;
      // parentView is a ConstraintLayout nested inside the CoordinatorLayout root, so it is looked
      // up by id rather than taken from rootView.
      ConstraintLayout parentView = rootView.findViewById(id);
      if (parentView == null) {
        break missingId;
      }

      id = ViewIds.timelineEffectEditorSurfaceParentView;
      FrameLayout surfaceParentView = rootView.findViewById(id);
      if (surfaceParentView == null) {
        break missingId;
      }

      id = ViewIds.timelineEffectEditorSurfaceView;
      SurfaceView surfaceView = rootView.findViewById(id);
      if (surfaceView == null) {
        break missingId;
      }

      id = ViewIds.timelineEffectEditorVideoTimelineParentView;
      FrameLayout videoTimelineParentView = rootView.findViewById(id);
      if (videoTimelineParentView == null) {
        break missingId;
      }

      id = ViewIds.timelineEffectEditorVideoTimelineView;
      TimelineContainerView videoTimelineView = rootView.findViewById(id);
      if (videoTimelineView == null) {
        break missingId;
      }

      id = ViewIds.timelineEffectEditorVoiceRecordingBtn;
      VoiceRecordingButton voiceRecordingButton = rootView.findViewById(id);
      if (voiceRecordingButton == null) {
        break missingId;
      }

      id = ViewIds.timelineEffectEditorVoiceRecordingContainer;
      FrameLayout voiceRecordingContainer = rootView.findViewById(id);
      if (voiceRecordingContainer == null) {
        break missingId;
      }

      // undoButton is typed as a TextView, so any TextView subclass under this id is accepted.
      id = ViewIds.voiceRecordingControllerUndoButton;
      TextView undoButton = rootView.findViewById(id);
      if (undoButton == null) {
        break missingId;
      }

      // The root is cast a second time here; this cannot fail, because the earlier cast already
      // succeeded.
      return new FragmentTimelineEditorBinding((CoordinatorLayout) rootView, barrier, container,
          playbackView, actionButtonsContainer, actionButtonsRecyclerView, boardView, parentView,
          surfaceParentView, surfaceView, videoTimelineParentView, videoTimelineView,
          voiceRecordingButton, voiceRecordingContainer, undoButton);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
