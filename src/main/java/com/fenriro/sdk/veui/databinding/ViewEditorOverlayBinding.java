/*
 * Looks up every view of the editor overlay layout by ID and holds typed, final references to
 * them, plus a nested binding for the config viewer section. Control enters through inflate or
 * bind. inflate adds the layout's views to a caller-supplied parent and then binds against that
 * parent. bind searches the given root for each ID in a fixed order and builds an instance only
 * when all of them are found; otherwise it throws, naming the first ID that was not found. The
 * private constructor only copies the references, so an instance is a snapshot of one lookup and
 * does not follow later changes to the hierarchy.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.TitledImageView;
import com.fenriro.sdk.core.ui.widget.TrackCutView;
import com.fenriro.sdk.core.ui.widget.WaitDialogView;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.PlaybackControllerView;
import com.fenriro.sdk.veui.ui.widget.BoardView;
import com.fenriro.sdk.veui.ui.widget.EditorActionsView;
import com.fenriro.sdk.veui.ui.widget.TimeLineEditorView;

import java.util.Objects;

/**
 * Implements ViewBinding so callers can reach the root through getRoot. The constructor is
 * private, so instances come only from bind or inflate, both of which reach it after every lookup
 * succeeded.
 */
public final class ViewEditorOverlayBinding implements ViewBinding {
  /**
   * The view the lookups ran against. After inflate this is the caller's parent, not the top view
   * of the inflated layout.
   */
  @NonNull
  private final View rootView;

  /**
   * Each public field's declared type is the type the found view is cast to in bind, so changing a
   * type here also changes what bind accepts from the layout.
   */
  @NonNull
  public final RecyclerView autoCutMusicList;

  @NonNull
  public final TextView autoCutTrackArtist;

  @NonNull
  public final AppCompatImageView autoCutTrackCover;

  @NonNull
  public final TrackCutView autoCutTrackCutView;

  @NonNull
  public final TextView autoCutTrackName;

  @NonNull
  public final ImageView cameraOverlayMusicDeleteBtn;

  /**
   * Typed as plain View, so any view class under this ID passes bind, but only the base View API
   * is available without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View dividerAdjust;

  @NonNull
  public final EditorActionsView editorActionsView;

  @NonNull
  public final TextView editorApplyEffectHint;

  @NonNull
  public final ImageView editorAutoCutAdjustSoundApplyBtn;

  @NonNull
  public final View editorAutoCutAdjustSoundBackground;

  @NonNull
  public final ImageView editorAutoCutAdjustSoundCloseBtn;

  @NonNull
  public final ConstraintLayout editorAutoCutAdjustSoundParentView;

  @NonNull
  public final ImageView editorAutoCutMusicApplyBtn;

  @NonNull
  public final ImageView editorAutoCutMusicCloseBtn;

  @NonNull
  public final ConstraintLayout editorAutoCutMusicParentView;

  @NonNull
  public final ConstraintLayout editorAutoCutMusicVolumeParentView;

  @NonNull
  public final ImageView editorAutoCutVolumeApplyBtn;

  @NonNull
  public final ImageView editorAutoCutVolumeCloseBtn;

  @NonNull
  public final AppCompatImageView editorBackView;

  /**
   * The declared widget type must match the view class in the layout: findViewById is generic, so
   * assigning its result to a BoardView local inserts a cast that throws ClassCastException during
   * bind on a mismatch.
   */
  @NonNull
  public final BoardView editorBoardView;

  @NonNull
  public final AppCompatImageView editorBottomFadeGradient;

  @NonNull
  public final TextView editorColorEffectsLabel;

  @NonNull
  public final LinearLayout editorColorEffectsParentView;

  @NonNull
  public final RecyclerView editorColorEffectsRv;

  @NonNull
  public final TextView editorEffectUndoBtn;

  @NonNull
  public final PlaybackControllerView editorEffectsPlaybackView;

  @NonNull
  public final View editorMusicBackground;

  @NonNull
  public final View editorMusicVolumeBackground;

  @NonNull
  public final ImageView editorMusicVolumeBtn;

  @NonNull
  public final TitledImageView editorOverlayMusicTopBtn;

  @NonNull
  public final View editorOverlayMusicTopBtnBackground;

  @NonNull
  public final FrameLayout editorSurfaceParentView;

  /**
   * Held as a SurfaceView, so callers get its SurfaceView API directly from this field without a
   * cast.
   */
  @NonNull
  public final SurfaceView editorSurfaceView;

  @NonNull
  public final TimeLineEditorView editorTimeLineView;

  @NonNull
  public final AppCompatImageView editorTopFadeGradient;

  @NonNull
  public final TitledImageView editorTrimBtn;

  @NonNull
  public final ConstraintLayout editorVisualAndTimeEffectsParentView;

  @NonNull
  public final RecyclerView editorVisualAndTimeEffectsRv;

  @NonNull
  public final WaitDialogView editorWaitDialog;

  @NonNull
  public final AppCompatSeekBar externalVideoVolumeSeekBar;

  @NonNull
  public final TextView externalVideoVolumeTitle;

  @NonNull
  public final TextView externalVideoVolumeValue;

  /**
   * Declared as LinearLayoutCompat, while editorColorEffectsParentView is a LinearLayout; the two
   * are distinct classes, so the layout must use the class each field names.
   */
  @NonNull
  public final LinearLayoutCompat lutIntensityContainer;

  @NonNull
  public final AppCompatSeekBar lutIntensitySeekBar;

  @NonNull
  public final TextView lutIntensityValue;

  @NonNull
  public final ImageView recommendedSoundSearchBtn;

  @NonNull
  public final AppCompatSeekBar recordedVideoVolumeSeekBar;

  @NonNull
  public final TextView recordedVideoVolumeTitle;

  @NonNull
  public final TextView recordedVideoVolumeValue;

  @NonNull
  public final AppCompatTextView timeStart;

  @NonNull
  public final AppCompatTextView trackDuration;

  /**
   * A nested binding object, not a View: bind finds the section's root view by ID and passes it to
   * ViewEditorConfigViewerBinding.bind, which fills this field.
   */
  @NonNull
  public final ViewEditorConfigViewerBinding viewEditorConfigViewer;

  private ViewEditorOverlayBinding(@NonNull View rootView, @NonNull RecyclerView autoCutMusicList,
      @NonNull TextView autoCutTrackArtist, @NonNull AppCompatImageView autoCutTrackCover,
      @NonNull TrackCutView autoCutTrackCutView, @NonNull TextView autoCutTrackName,
      @NonNull ImageView cameraOverlayMusicDeleteBtn, @NonNull View divider,
      @NonNull View dividerAdjust, @NonNull EditorActionsView editorActionsView,
      @NonNull TextView editorApplyEffectHint, @NonNull ImageView editorAutoCutAdjustSoundApplyBtn,
      @NonNull View editorAutoCutAdjustSoundBackground,
      @NonNull ImageView editorAutoCutAdjustSoundCloseBtn,
      @NonNull ConstraintLayout editorAutoCutAdjustSoundParentView,
      @NonNull ImageView editorAutoCutMusicApplyBtn, @NonNull ImageView editorAutoCutMusicCloseBtn,
      @NonNull ConstraintLayout editorAutoCutMusicParentView,
      @NonNull ConstraintLayout editorAutoCutMusicVolumeParentView,
      @NonNull ImageView editorAutoCutVolumeApplyBtn, @NonNull ImageView editorAutoCutVolumeCloseBtn,
      @NonNull AppCompatImageView editorBackView, @NonNull BoardView editorBoardView,
      @NonNull AppCompatImageView editorBottomFadeGradient,
      @NonNull TextView editorColorEffectsLabel,
      @NonNull LinearLayout editorColorEffectsParentView,
      @NonNull RecyclerView editorColorEffectsRv, @NonNull TextView editorEffectUndoBtn,
      @NonNull PlaybackControllerView editorEffectsPlaybackView,
      @NonNull View editorMusicBackground, @NonNull View editorMusicVolumeBackground,
      @NonNull ImageView editorMusicVolumeBtn, @NonNull TitledImageView editorOverlayMusicTopBtn,
      @NonNull View editorOverlayMusicTopBtnBackground,
      @NonNull FrameLayout editorSurfaceParentView, @NonNull SurfaceView editorSurfaceView,
      @NonNull TimeLineEditorView editorTimeLineView,
      @NonNull AppCompatImageView editorTopFadeGradient, @NonNull TitledImageView editorTrimBtn,
      @NonNull ConstraintLayout editorVisualAndTimeEffectsParentView,
      @NonNull RecyclerView editorVisualAndTimeEffectsRv, @NonNull WaitDialogView editorWaitDialog,
      @NonNull AppCompatSeekBar externalVideoVolumeSeekBar,
      @NonNull TextView externalVideoVolumeTitle, @NonNull TextView externalVideoVolumeValue,
      @NonNull LinearLayoutCompat lutIntensityContainer,
      @NonNull AppCompatSeekBar lutIntensitySeekBar, @NonNull TextView lutIntensityValue,
      @NonNull ImageView recommendedSoundSearchBtn,
      @NonNull AppCompatSeekBar recordedVideoVolumeSeekBar,
      @NonNull TextView recordedVideoVolumeTitle, @NonNull TextView recordedVideoVolumeValue,
      @NonNull AppCompatTextView timeStart, @NonNull AppCompatTextView trackDuration,
      @NonNull ViewEditorConfigViewerBinding viewEditorConfigViewer) {
    // Plain assignments in parameter order; adding a view means keeping the field, the parameter,
    // this assignment and the lookup in bind in step.
    this.rootView = rootView;
    this.autoCutMusicList = autoCutMusicList;
    this.autoCutTrackArtist = autoCutTrackArtist;
    this.autoCutTrackCover = autoCutTrackCover;
    this.autoCutTrackCutView = autoCutTrackCutView;
    this.autoCutTrackName = autoCutTrackName;
    this.cameraOverlayMusicDeleteBtn = cameraOverlayMusicDeleteBtn;
    this.divider = divider;
    this.dividerAdjust = dividerAdjust;
    this.editorActionsView = editorActionsView;
    this.editorApplyEffectHint = editorApplyEffectHint;
    this.editorAutoCutAdjustSoundApplyBtn = editorAutoCutAdjustSoundApplyBtn;
    this.editorAutoCutAdjustSoundBackground = editorAutoCutAdjustSoundBackground;
    this.editorAutoCutAdjustSoundCloseBtn = editorAutoCutAdjustSoundCloseBtn;
    this.editorAutoCutAdjustSoundParentView = editorAutoCutAdjustSoundParentView;
    this.editorAutoCutMusicApplyBtn = editorAutoCutMusicApplyBtn;
    this.editorAutoCutMusicCloseBtn = editorAutoCutMusicCloseBtn;
    this.editorAutoCutMusicParentView = editorAutoCutMusicParentView;
    this.editorAutoCutMusicVolumeParentView = editorAutoCutMusicVolumeParentView;
    this.editorAutoCutVolumeApplyBtn = editorAutoCutVolumeApplyBtn;
    this.editorAutoCutVolumeCloseBtn = editorAutoCutVolumeCloseBtn;
    this.editorBackView = editorBackView;
    this.editorBoardView = editorBoardView;
    this.editorBottomFadeGradient = editorBottomFadeGradient;
    this.editorColorEffectsLabel = editorColorEffectsLabel;
    this.editorColorEffectsParentView = editorColorEffectsParentView;
    this.editorColorEffectsRv = editorColorEffectsRv;
    this.editorEffectUndoBtn = editorEffectUndoBtn;
    this.editorEffectsPlaybackView = editorEffectsPlaybackView;
    this.editorMusicBackground = editorMusicBackground;
    this.editorMusicVolumeBackground = editorMusicVolumeBackground;
    this.editorMusicVolumeBtn = editorMusicVolumeBtn;
    this.editorOverlayMusicTopBtn = editorOverlayMusicTopBtn;
    this.editorOverlayMusicTopBtnBackground = editorOverlayMusicTopBtnBackground;
    this.editorSurfaceParentView = editorSurfaceParentView;
    this.editorSurfaceView = editorSurfaceView;
    this.editorTimeLineView = editorTimeLineView;
    this.editorTopFadeGradient = editorTopFadeGradient;
    this.editorTrimBtn = editorTrimBtn;
    this.editorVisualAndTimeEffectsParentView = editorVisualAndTimeEffectsParentView;
    this.editorVisualAndTimeEffectsRv = editorVisualAndTimeEffectsRv;
    this.editorWaitDialog = editorWaitDialog;
    this.externalVideoVolumeSeekBar = externalVideoVolumeSeekBar;
    this.externalVideoVolumeTitle = externalVideoVolumeTitle;
    this.externalVideoVolumeValue = externalVideoVolumeValue;
    this.lutIntensityContainer = lutIntensityContainer;
    this.lutIntensitySeekBar = lutIntensitySeekBar;
    this.lutIntensityValue = lutIntensityValue;
    this.recommendedSoundSearchBtn = recommendedSoundSearchBtn;
    this.recordedVideoVolumeSeekBar = recordedVideoVolumeSeekBar;
    this.recordedVideoVolumeTitle = recordedVideoVolumeTitle;
    this.recordedVideoVolumeValue = recordedVideoVolumeValue;
    this.timeStart = timeStart;
    this.trackDuration = trackDuration;
    this.viewEditorConfigViewer = viewEditorConfigViewer;
  }

  /**
   * Returns exactly the view passed to bind, with no lookup or copying.
   */
  @Override
  @NonNull
  public View getRoot() {
    // After inflate this is the parent ViewGroup, so adding getRoot() to another container would
    // try to move the parent itself rather than the inflated layout.
    return rootView;
  }

  /**
   * Searches rootView and its descendants for each required ID, one after another, and stops at
   * the first miss. For example, if autoCutMusicList is found but autoCutTrackArtist is not, id
   * still holds R.id.autoCutTrackArtist when the break leaves the block. The throw below then
   * reports that name, and none of the later IDs are tried.
   */
  @NonNull
  public static ViewEditorOverlayBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the last ID tried is still in scope after a break,
    // which lets the error path name it.
    int id;
    // Labeled block used as a single exit for every failed lookup: each break jumps to the error
    // code after the block. The success path returns from inside, so falling out of the block can
    // only mean a miss.
    missingId: {
      // id is set before each lookup rather than after, so at any break it names the view that was
      // just reported missing.
      id = R.id.autoCutMusicList;
      // findViewById also checks rootView itself, not only its children, and returns the first
      // match it finds in the tree.
      RecyclerView autoCutMusicList = rootView.findViewById(id);
      if (autoCutMusicList == null) {
        break missingId;
      }

      id = R.id.autoCutTrackArtist;
      TextView autoCutTrackArtist = rootView.findViewById(id);
      if (autoCutTrackArtist == null) {
        break missingId;
      }

      id = R.id.autoCutTrackCover;
      AppCompatImageView autoCutTrackCover = rootView.findViewById(id);
      if (autoCutTrackCover == null) {
        break missingId;
      }

      id = R.id.autoCutTrackCutView;
      // TrackCutView is a custom widget; a different class registered under this ID makes the
      // assignment throw ClassCastException here rather than returning a null that the check would
      // report.
      TrackCutView autoCutTrackCutView = rootView.findViewById(id);
      if (autoCutTrackCutView == null) {
        break missingId;
      }

      id = R.id.autoCutTrackName;
      TextView autoCutTrackName = rootView.findViewById(id);
      if (autoCutTrackName == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicDeleteBtn;
      ImageView cameraOverlayMusicDeleteBtn = rootView.findViewById(id);
      if (cameraOverlayMusicDeleteBtn == null) {
        break missingId;
      }

      id = R.id.divider;
      // Only presence is checked for the plain View fields; there is no type constraint beyond
      // View.
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dividerAdjust;
      View dividerAdjust = rootView.findViewById(id);
      if (dividerAdjust == null) {
        break missingId;
      }

      id = R.id.editorActionsView;
      EditorActionsView editorActionsView = rootView.findViewById(id);
      if (editorActionsView == null) {
        break missingId;
      }

      id = R.id.editorApplyEffectHint;
      TextView editorApplyEffectHint = rootView.findViewById(id);
      if (editorApplyEffectHint == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustSoundApplyBtn;
      ImageView editorAutoCutAdjustSoundApplyBtn = rootView.findViewById(id);
      if (editorAutoCutAdjustSoundApplyBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustSoundBackground;
      View editorAutoCutAdjustSoundBackground = rootView.findViewById(id);
      if (editorAutoCutAdjustSoundBackground == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustSoundCloseBtn;
      ImageView editorAutoCutAdjustSoundCloseBtn = rootView.findViewById(id);
      if (editorAutoCutAdjustSoundCloseBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustSoundParentView;
      ConstraintLayout editorAutoCutAdjustSoundParentView = rootView.findViewById(id);
      if (editorAutoCutAdjustSoundParentView == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicApplyBtn;
      ImageView editorAutoCutMusicApplyBtn = rootView.findViewById(id);
      if (editorAutoCutMusicApplyBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicCloseBtn;
      ImageView editorAutoCutMusicCloseBtn = rootView.findViewById(id);
      if (editorAutoCutMusicCloseBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicParentView;
      ConstraintLayout editorAutoCutMusicParentView = rootView.findViewById(id);
      if (editorAutoCutMusicParentView == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicVolumeParentView;
      ConstraintLayout editorAutoCutMusicVolumeParentView = rootView.findViewById(id);
      if (editorAutoCutMusicVolumeParentView == null) {
        break missingId;
      }

      id = R.id.editorAutoCutVolumeApplyBtn;
      ImageView editorAutoCutVolumeApplyBtn = rootView.findViewById(id);
      if (editorAutoCutVolumeApplyBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutVolumeCloseBtn;
      ImageView editorAutoCutVolumeCloseBtn = rootView.findViewById(id);
      if (editorAutoCutVolumeCloseBtn == null) {
        break missingId;
      }

      id = R.id.editorBackView;
      AppCompatImageView editorBackView = rootView.findViewById(id);
      if (editorBackView == null) {
        break missingId;
      }

      // Same fail-fast pattern as the other lookups: a null result goes straight to the error path
      // with id set to R.id.editorBoardView.
      id = R.id.editorBoardView;
      BoardView editorBoardView = rootView.findViewById(id);
      if (editorBoardView == null) {
        break missingId;
      }

      id = R.id.editorBottomFadeGradient;
      AppCompatImageView editorBottomFadeGradient = rootView.findViewById(id);
      if (editorBottomFadeGradient == null) {
        break missingId;
      }

      id = R.id.editorColorEffectsLabel;
      TextView editorColorEffectsLabel = rootView.findViewById(id);
      if (editorColorEffectsLabel == null) {
        break missingId;
      }

      // Must resolve to a LinearLayout or a subclass of it, matching the field's declared type.
      id = R.id.editorColorEffectsParentView;
      LinearLayout editorColorEffectsParentView = rootView.findViewById(id);
      if (editorColorEffectsParentView == null) {
        break missingId;
      }

      id = R.id.editorColorEffectsRv;
      RecyclerView editorColorEffectsRv = rootView.findViewById(id);
      if (editorColorEffectsRv == null) {
        break missingId;
      }

      id = R.id.editorEffectUndoBtn;
      TextView editorEffectUndoBtn = rootView.findViewById(id);
      if (editorEffectUndoBtn == null) {
        break missingId;
      }

      id = R.id.editorEffectsPlaybackView;
      // PlaybackControllerView comes from this module's ui package rather than its widget package;
      // the cast rule is the same as for the other custom types.
      PlaybackControllerView editorEffectsPlaybackView = rootView.findViewById(id);
      if (editorEffectsPlaybackView == null) {
        break missingId;
      }

      id = R.id.editorMusicBackground;
      View editorMusicBackground = rootView.findViewById(id);
      if (editorMusicBackground == null) {
        break missingId;
      }

      id = R.id.editorMusicVolumeBackground;
      View editorMusicVolumeBackground = rootView.findViewById(id);
      if (editorMusicVolumeBackground == null) {
        break missingId;
      }

      id = R.id.editorMusicVolumeBtn;
      ImageView editorMusicVolumeBtn = rootView.findViewById(id);
      if (editorMusicVolumeBtn == null) {
        break missingId;
      }

      id = R.id.editorOverlayMusicTopBtn;
      TitledImageView editorOverlayMusicTopBtn = rootView.findViewById(id);
      if (editorOverlayMusicTopBtn == null) {
        break missingId;
      }

      id = R.id.editorOverlayMusicTopBtnBackground;
      View editorOverlayMusicTopBtnBackground = rootView.findViewById(id);
      if (editorOverlayMusicTopBtnBackground == null) {
        break missingId;
      }

      id = R.id.editorSurfaceParentView;
      FrameLayout editorSurfaceParentView = rootView.findViewById(id);
      if (editorSurfaceParentView == null) {
        break missingId;
      }

      id = R.id.editorSurfaceView;
      // A null here stops the binding even though editorSurfaceParentView was already found,
      // because the two IDs are looked up independently.
      SurfaceView editorSurfaceView = rootView.findViewById(id);
      if (editorSurfaceView == null) {
        break missingId;
      }

      id = R.id.editorTimeLineView;
      TimeLineEditorView editorTimeLineView = rootView.findViewById(id);
      if (editorTimeLineView == null) {
        break missingId;
      }

      id = R.id.editorTopFadeGradient;
      AppCompatImageView editorTopFadeGradient = rootView.findViewById(id);
      if (editorTopFadeGradient == null) {
        break missingId;
      }

      id = R.id.editorTrimBtn;
      TitledImageView editorTrimBtn = rootView.findViewById(id);
      if (editorTrimBtn == null) {
        break missingId;
      }

      id = R.id.editorVisualAndTimeEffectsParentView;
      ConstraintLayout editorVisualAndTimeEffectsParentView = rootView.findViewById(id);
      if (editorVisualAndTimeEffectsParentView == null) {
        break missingId;
      }

      id = R.id.editorVisualAndTimeEffectsRv;
      RecyclerView editorVisualAndTimeEffectsRv = rootView.findViewById(id);
      if (editorVisualAndTimeEffectsRv == null) {
        break missingId;
      }

      id = R.id.editorWaitDialog;
      // WaitDialogView is found like any other view in the tree; this method does not show it,
      // hide it or otherwise change it.
      WaitDialogView editorWaitDialog = rootView.findViewById(id);
      if (editorWaitDialog == null) {
        break missingId;
      }

      id = R.id.externalVideoVolumeSeekBar;
      // The seek bar lookups return the widgets as they are; this method reads no progress values
      // and attaches no listeners.
      AppCompatSeekBar externalVideoVolumeSeekBar = rootView.findViewById(id);
      if (externalVideoVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.externalVideoVolumeTitle;
      TextView externalVideoVolumeTitle = rootView.findViewById(id);
      if (externalVideoVolumeTitle == null) {
        break missingId;
      }

      id = R.id.externalVideoVolumeValue;
      TextView externalVideoVolumeValue = rootView.findViewById(id);
      if (externalVideoVolumeValue == null) {
        break missingId;
      }

      id = R.id.lutIntensityContainer;
      // A plain LinearLayout under this ID would fail the cast to LinearLayoutCompat at this
      // assignment.
      LinearLayoutCompat lutIntensityContainer = rootView.findViewById(id);
      if (lutIntensityContainer == null) {
        break missingId;
      }

      id = R.id.lutIntensitySeekBar;
      AppCompatSeekBar lutIntensitySeekBar = rootView.findViewById(id);
      if (lutIntensitySeekBar == null) {
        break missingId;
      }

      id = R.id.lutIntensityValue;
      TextView lutIntensityValue = rootView.findViewById(id);
      if (lutIntensityValue == null) {
        break missingId;
      }

      id = R.id.recommendedSoundSearchBtn;
      ImageView recommendedSoundSearchBtn = rootView.findViewById(id);
      if (recommendedSoundSearchBtn == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeSeekBar;
      AppCompatSeekBar recordedVideoVolumeSeekBar = rootView.findViewById(id);
      if (recordedVideoVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeTitle;
      TextView recordedVideoVolumeTitle = rootView.findViewById(id);
      if (recordedVideoVolumeTitle == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeValue;
      TextView recordedVideoVolumeValue = rootView.findViewById(id);
      if (recordedVideoVolumeValue == null) {
        break missingId;
      }

      id = R.id.timeStart;
      // Requires AppCompatTextView or a subclass, unlike the TextView fields above, which accept
      // any TextView.
      AppCompatTextView timeStart = rootView.findViewById(id);
      if (timeStart == null) {
        break missingId;
      }

      id = R.id.trackDuration;
      AppCompatTextView trackDuration = rootView.findViewById(id);
      if (trackDuration == null) {
        break missingId;
      }

      // Last lookup: it finds only the root view of the config viewer section. The views inside
      // that section are checked by the nested binding, not here.
      id = R.id.viewEditorConfigViewer;
      // Held as a plain View because its only use is to be passed on to the nested binding.
      View viewEditorConfigViewer = rootView.findViewById(id);
      if (viewEditorConfigViewer == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind is not caught here and leaves this method
      // unchanged; its own missing-view handling is separate from the missingId block.
      ViewEditorConfigViewerBinding binding_viewEditorConfigViewer = ViewEditorConfigViewerBinding.bind(viewEditorConfigViewer);

      // Reached only when every lookup above returned non-null, so the new instance has all its
      // references set.
      return new ViewEditorOverlayBinding(rootView, autoCutMusicList, autoCutTrackArtist,
          autoCutTrackCover, autoCutTrackCutView, autoCutTrackName, cameraOverlayMusicDeleteBtn,
          divider, dividerAdjust, editorActionsView, editorApplyEffectHint,
          editorAutoCutAdjustSoundApplyBtn, editorAutoCutAdjustSoundBackground,
          editorAutoCutAdjustSoundCloseBtn, editorAutoCutAdjustSoundParentView,
          editorAutoCutMusicApplyBtn, editorAutoCutMusicCloseBtn, editorAutoCutMusicParentView,
          editorAutoCutMusicVolumeParentView, editorAutoCutVolumeApplyBtn,
          editorAutoCutVolumeCloseBtn, editorBackView, editorBoardView, editorBottomFadeGradient,
          editorColorEffectsLabel, editorColorEffectsParentView, editorColorEffectsRv,
          editorEffectUndoBtn, editorEffectsPlaybackView, editorMusicBackground,
          editorMusicVolumeBackground, editorMusicVolumeBtn, editorOverlayMusicTopBtn,
          editorOverlayMusicTopBtnBackground, editorSurfaceParentView, editorSurfaceView,
          editorTimeLineView, editorTopFadeGradient, editorTrimBtn,
          editorVisualAndTimeEffectsParentView, editorVisualAndTimeEffectsRv, editorWaitDialog,
          externalVideoVolumeSeekBar, externalVideoVolumeTitle, externalVideoVolumeValue,
          lutIntensityContainer, lutIntensitySeekBar, lutIntensityValue, recommendedSoundSearchBtn,
          recordedVideoVolumeSeekBar, recordedVideoVolumeTitle, recordedVideoVolumeValue, timeStart,
          trackDuration, binding_viewEditorConfigViewer);
    }
    // At this point id holds the ID that failed. getResourceName turns it into a
    // "package:type/entry" string. If the ID cannot be resolved to a name, Resources throws
    // NotFoundException here instead of the exception below.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is a fixed prefix plus the resource name, for example "Missing required view
    // with ID: " followed by the name of the autoCutTrackArtist ID in the case traced above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates the overlay layout into parent and binds against parent. Because parent becomes the
   * binding's root, an earlier child of parent that reuses one of these IDs could be returned by a
   * lookup in place of the newly inflated view.
   */
  @NonNull
  public static ViewEditorOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails with a NullPointerException whose message is "parent" before anything is inflated, so
    // a null parent never reaches the inflater.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root and no attach flag, LayoutInflater attaches the inflated views to
    // parent. The return value is ignored because the lookups search from parent anyway.
    inflater.inflate(R.layout.view_editor_overlay, parent);
    // Runs the full lookup from parent, so a missing view in the inflated layout surfaces here as
    // the exception thrown by bind.
    return bind(parent);
  }
}
