/*
 * Gives typed access to the views of a timeline editor layout whose root is a CoordinatorLayout.
 * Its bound children include a SurfaceView, a BoardView, a playback controller, a timeline
 * container, a RecyclerView of actions, a voice-recording button and an undo text view, plus the
 * linear layouts and frames named alongside them. inflate turns the layout resource into views and
 * passes its root to bind. bind searches twelve IDs in order and builds the binding only when
 * every one is found; otherwise it throws with the name of the first absent ID. The root itself is
 * exposed twice, through getRoot and as effectEditorParentView.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;
import com.fenriro.android.sdk.ve.timeline.music.widget.VoiceRecordingButton;
import com.fenriro.sdk.veui.ui.PlaybackControllerView;
import com.fenriro.sdk.veui.ui.widget.BoardView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView;

/**
 * The views of fragment_timeline_editor, looked up once in bind; every field is set in the constructor.
 */
public final class FragmentTimelineEditorBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Same object as rootView: bind passes the cast root for both constructor parameters and makes
   * no lookup for this field.
   */
  @NonNull
  public final CoordinatorLayout effectEditorParentView;

  @NonNull
  public final LinearLayout timelineEffectEditorContentLayout;

  @NonNull
  public final FrameLayout timelineEffectEditorPreviewContainer;

  @NonNull
  public final SurfaceView timelineEffectEditorSurfaceView;

  /**
   * These custom view types come from other packages. Each findViewById result is cast to its
   * declared type, so the layout must use these classes or subclasses at these IDs.
   */
  @NonNull
  public final BoardView timelineEffectEditorBoardView;

  @NonNull
  public final LinearLayout timelineEffectEditorControlsLayout;

  @NonNull
  public final PlaybackControllerView timelineEffectEditorPlaybackControllerView;

  @NonNull
  public final TimelineContainerView timelineEffectEditorVideoTimelineView;

  @NonNull
  public final FrameLayout timelineEffectEditorActionButtonsContainer;

  @NonNull
  public final RecyclerView timelineEffectEditorActionsRecyclerView;

  @NonNull
  public final FrameLayout timelineEffectEditorVoiceRecordingContainer;

  @NonNull
  public final VoiceRecordingButton timelineEffectEditorVoiceRecordingBtn;

  @NonNull
  public final TextView voiceRecordingControllerUndoButton;

  /**
   * Takes fourteen views although bind looks up only twelve, because the first two arguments are
   * the same root.
   */
  private FragmentTimelineEditorBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout effectEditorParentView, @NonNull LinearLayout timelineEffectEditorContentLayout, @NonNull FrameLayout timelineEffectEditorPreviewContainer, @NonNull SurfaceView timelineEffectEditorSurfaceView, @NonNull BoardView timelineEffectEditorBoardView, @NonNull LinearLayout timelineEffectEditorControlsLayout, @NonNull PlaybackControllerView timelineEffectEditorPlaybackControllerView, @NonNull TimelineContainerView timelineEffectEditorVideoTimelineView, @NonNull FrameLayout timelineEffectEditorActionButtonsContainer, @NonNull RecyclerView timelineEffectEditorActionsRecyclerView, @NonNull FrameLayout timelineEffectEditorVoiceRecordingContainer, @NonNull VoiceRecordingButton timelineEffectEditorVoiceRecordingBtn, @NonNull TextView voiceRecordingControllerUndoButton) {
    this.rootView = rootView;
    this.effectEditorParentView = effectEditorParentView;
    this.timelineEffectEditorContentLayout = timelineEffectEditorContentLayout;
    this.timelineEffectEditorPreviewContainer = timelineEffectEditorPreviewContainer;
    this.timelineEffectEditorSurfaceView = timelineEffectEditorSurfaceView;
    this.timelineEffectEditorBoardView = timelineEffectEditorBoardView;
    this.timelineEffectEditorControlsLayout = timelineEffectEditorControlsLayout;
    this.timelineEffectEditorPlaybackControllerView = timelineEffectEditorPlaybackControllerView;
    this.timelineEffectEditorVideoTimelineView = timelineEffectEditorVideoTimelineView;
    this.timelineEffectEditorActionButtonsContainer = timelineEffectEditorActionButtonsContainer;
    this.timelineEffectEditorActionsRecyclerView = timelineEffectEditorActionsRecyclerView;
    this.timelineEffectEditorVoiceRecordingContainer = timelineEffectEditorVoiceRecordingContainer;
    this.timelineEffectEditorVoiceRecordingBtn = timelineEffectEditorVoiceRecordingBtn;
    this.voiceRecordingControllerUndoButton = voiceRecordingControllerUndoButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimelineEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params come from a parent and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimelineEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; parent only supplies layout params unless attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_timeline_editor, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimelineEditorBinding bind(@NonNull View rootView) {
    int id;
    // Example: if timelineEffectEditorActionsRecyclerView is missing, id holds its ID at the break
    // after eight successful lookups, and the last three IDs are never searched.
    missingId: {
      id = R.id.timelineEffectEditorContentLayout;
      LinearLayout timelineEffectEditorContentLayout = rootView.findViewById(id);
      if (timelineEffectEditorContentLayout == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorPreviewContainer;
      FrameLayout timelineEffectEditorPreviewContainer = rootView.findViewById(id);
      if (timelineEffectEditorPreviewContainer == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorSurfaceView;
      SurfaceView timelineEffectEditorSurfaceView = rootView.findViewById(id);
      if (timelineEffectEditorSurfaceView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorBoardView;
      BoardView timelineEffectEditorBoardView = rootView.findViewById(id);
      if (timelineEffectEditorBoardView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorControlsLayout;
      LinearLayout timelineEffectEditorControlsLayout = rootView.findViewById(id);
      if (timelineEffectEditorControlsLayout == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorPlaybackControllerView;
      PlaybackControllerView timelineEffectEditorPlaybackControllerView = rootView.findViewById(id);
      if (timelineEffectEditorPlaybackControllerView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorVideoTimelineView;
      TimelineContainerView timelineEffectEditorVideoTimelineView = rootView.findViewById(id);
      if (timelineEffectEditorVideoTimelineView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorActionButtonsContainer;
      FrameLayout timelineEffectEditorActionButtonsContainer = rootView.findViewById(id);
      if (timelineEffectEditorActionButtonsContainer == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorActionsRecyclerView;
      RecyclerView timelineEffectEditorActionsRecyclerView = rootView.findViewById(id);
      if (timelineEffectEditorActionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorVoiceRecordingContainer;
      FrameLayout timelineEffectEditorVoiceRecordingContainer = rootView.findViewById(id);
      if (timelineEffectEditorVoiceRecordingContainer == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorVoiceRecordingBtn;
      VoiceRecordingButton timelineEffectEditorVoiceRecordingBtn = rootView.findViewById(id);
      if (timelineEffectEditorVoiceRecordingBtn == null) {
        break missingId;
      }

      id = R.id.voiceRecordingControllerUndoButton;
      TextView voiceRecordingControllerUndoButton = rootView.findViewById(id);
      if (voiceRecordingControllerUndoButton == null) {
        break missingId;
      }

      // Both casts require the inflated root to be a CoordinatorLayout; a different root type
      // fails with a ClassCastException before any binding is made.
      return new FragmentTimelineEditorBinding((CoordinatorLayout) rootView, (CoordinatorLayout) rootView, timelineEffectEditorContentLayout, timelineEffectEditorPreviewContainer, timelineEffectEditorSurfaceView, timelineEffectEditorBoardView, timelineEffectEditorControlsLayout, timelineEffectEditorPlaybackControllerView, timelineEffectEditorVideoTimelineView, timelineEffectEditorActionButtonsContainer, timelineEffectEditorActionsRecyclerView, timelineEffectEditorVoiceRecordingContainer, timelineEffectEditorVoiceRecordingBtn, voiceRecordingControllerUndoButton);
    }
    // Only a break reaches this point. getResourceName turns the stored numeric ID into its
    // readable package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
