package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.ui.model.state.$UiStateMenu_EventAccessor;
import ly.img.android.pesdk.ui.model.state.$UiState_EventAccessor;
import ly.img.android.pesdk.ui.panels.$AdjustmentToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$AudioGalleryToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.$AudioOverlayOptionsToolPanel_EventAccessor;

/**
 * Dispatches one event-accessor callback chosen by an index, so a single class can stand in for
 * many call targets.
 */
final public class EventAccessorCall implements EventAccessorInterface.Call {
  /**
   * Fixed at construction. Values 0 to 28 select a case below, and any other value falls through
   * to checkStateOnMainThread.
   */
  public final int callIndex;

  public EventAccessorCall(int index) {
    this.callIndex = index;
  }

  /**
   * Each case passes the same three arguments on unchanged and returns, so exactly one target runs
   * per call.
   */
  @Override
  final public void call(
    EventSetInterface abstractEventSet,
    Object state,
    boolean hasChanged
  ) {
    // Indices are grouped by target class: 0–5 EditorActivity, 6–8 UiStateMenu, 9–10 UiState,
    // 11–15 AdjustmentToolPanel, 16–19 AudioGalleryToolPanel, and 20–28 plus the fallback
    // AudioOverlayOptionsToolPanel. Renumbering a case changes which handler existing instances
    // reach.
    switch (callIndex) {
      case 0:
        $EditorActivity_EventAccessor.onExportRenderingStarts2(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 1:
        $EditorActivity_EventAccessor.openForceTool2(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 2:
        $EditorActivity_EventAccessor.onSourceInfoReady2(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 3:
        $EditorActivity_EventAccessor.checkLoadingErrorDialogOnMain(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 4:
        $EditorActivity_EventAccessor.checkLoadingErrorDialog(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 5:
        $EditorActivity_EventAccessor.setScreenOrientation2(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 6:
        $UiStateMenu_EventAccessor.onToolStackChanged(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 7:
        $UiStateMenu_EventAccessor.onHistoryCreated(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 8:
        $UiStateMenu_EventAccessor.onUndoRedo(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 9:
        $UiState_EventAccessor.onUiStateChanged(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 10:
        $UiState_EventAccessor.onUiStateRestored(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 11:
        $AdjustmentToolPanel_EventAccessor.onSelectionChanged(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 12:
        $AdjustmentToolPanel_EventAccessor.onAdjustmentSettingsChanged(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 13:
        $AdjustmentToolPanel_EventAccessor.onUndoRedo(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 14:
        $AdjustmentToolPanel_EventAccessor.onToolStackChanged(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 15:
        $AdjustmentToolPanel_EventAccessor.onHistoryCreated(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 16:
        $AudioGalleryToolPanel_EventAccessor.onAudioSelected(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 17:
        $AudioGalleryToolPanel_EventAccessor.onAudioOverlayChanged(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 18:
        $AudioGalleryToolPanel_EventAccessor.onPlaybackStopped(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 19:
        $AudioGalleryToolPanel_EventAccessor.onPlaybackStarted(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 20:
        $AudioOverlayOptionsToolPanel_EventAccessor.onToolStackChanged(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 21:
        $AudioOverlayOptionsToolPanel_EventAccessor.onUndoRedo(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 22:
        $AudioOverlayOptionsToolPanel_EventAccessor.onAudioOverlaySelected(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 23:
        $AudioOverlayOptionsToolPanel_EventAccessor.onHistoryCreated(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 24:
        $AudioOverlayOptionsToolPanel_EventAccessor.onHistoryRedo(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 25:
        $AudioOverlayOptionsToolPanel_EventAccessor.onMuteStateChanged(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 26:
        $AudioOverlayOptionsToolPanel_EventAccessor.onVideoStart(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 27:
        $AudioOverlayOptionsToolPanel_EventAccessor.onVideoStop(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 28:
        $AudioOverlayOptionsToolPanel_EventAccessor.onOverlayAudioChanged(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
    }
    // Reached for any index outside 0 to 28, including negative ones. An unexpected index
    // therefore still invokes this handler instead of doing nothing.
    $AudioOverlayOptionsToolPanel_EventAccessor.checkStateOnMainThread(
      abstractEventSet,
      state,
      hasChanged
    );
  }
}
