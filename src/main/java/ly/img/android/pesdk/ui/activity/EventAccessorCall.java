package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.ui.panels.$AudioOverlayOptionsToolPanel_EventAccessor;

/**
 * Dispatches one event-accessor callback chosen by an index, so a single class can stand in for
 * many call targets.
 */
final public class EventAccessorCall implements EventAccessorInterface.Call {
  /**
   * Fixed at construction. Values 0 to 5 and 20 to 28 select a case below, and any other value
   * falls through to checkStateOnMainThread.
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
    // Indices: 0–5 EditorActivity, 20–28 plus the fallback AudioOverlayOptionsToolPanel (6–19 went
    // to the event accessors of UiStateMenu, UiState, AdjustmentToolPanel and AudioGalleryToolPanel,
    // which are defined nowhere). Renumbering a case changes which handler existing instances reach.
    switch (callIndex) {
      case 0:
        $EditorActivity_EventAccessor.onExportRenderingStarts(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 1:
        $EditorActivity_EventAccessor.openForceTool(
          abstractEventSet,
          state,
          hasChanged
        );
        return;
      case 2:
        $EditorActivity_EventAccessor.onSourceInfoReady(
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
        $EditorActivity_EventAccessor.setScreenOrientation(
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
    // Reached for any index without a case, including negative ones. An unexpected index
    // therefore still invokes this handler instead of doing nothing.
    $AudioOverlayOptionsToolPanel_EventAccessor.checkStateOnMainThread(
      abstractEventSet,
      state,
      hasChanged
    );
  }
}
