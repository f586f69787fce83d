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
    EventSetInterface eventSet,
    Object object,
    boolean revert
  ) {
    // Indices: 0–5 EditorActivity, 20–28 plus the fallback AudioOverlayOptionsToolPanel (6–19 went
    // to the event accessors of UiStateMenu, UiState, AdjustmentToolPanel and AudioGalleryToolPanel,
    // which are defined nowhere). Renumbering a case changes which handler existing instances reach.
    switch (callIndex) {
      case 0:
        $EditorActivity_EventAccessor.onExportRenderingStarts(
          eventSet,
          object,
          revert
        );
        return;
      case 1:
        $EditorActivity_EventAccessor.openForceTool(
          eventSet,
          object,
          revert
        );
        return;
      case 2:
        $EditorActivity_EventAccessor.onSourceInfoReady(
          eventSet,
          object,
          revert
        );
        return;
      case 3:
        $EditorActivity_EventAccessor.checkLoadingErrorDialogOnMain(
          eventSet,
          object,
          revert
        );
        return;
      case 4:
        $EditorActivity_EventAccessor.checkLoadingErrorDialog(
          eventSet,
          object,
          revert
        );
        return;
      case 5:
        $EditorActivity_EventAccessor.setScreenOrientation(
          eventSet,
          object,
          revert
        );
        return;
      case 20:
        $AudioOverlayOptionsToolPanel_EventAccessor.onToolStackChanged(
          eventSet,
          object,
          revert
        );
        return;
      case 21:
        $AudioOverlayOptionsToolPanel_EventAccessor.onUndoRedo(
          eventSet,
          object,
          revert
        );
        return;
      case 22:
        $AudioOverlayOptionsToolPanel_EventAccessor.onAudioOverlaySelected(
          eventSet,
          object,
          revert
        );
        return;
      case 23:
        $AudioOverlayOptionsToolPanel_EventAccessor.onHistoryCreated(
          eventSet,
          object,
          revert
        );
        return;
      case 24:
        $AudioOverlayOptionsToolPanel_EventAccessor.onHistoryRedo(
          eventSet,
          object,
          revert
        );
        return;
      case 25:
        $AudioOverlayOptionsToolPanel_EventAccessor.onMuteStateChanged(
          eventSet,
          object,
          revert
        );
        return;
      case 26:
        $AudioOverlayOptionsToolPanel_EventAccessor.onVideoStart(
          eventSet,
          object,
          revert
        );
        return;
      case 27:
        $AudioOverlayOptionsToolPanel_EventAccessor.onVideoStop(
          eventSet,
          object,
          revert
        );
        return;
      case 28:
        $AudioOverlayOptionsToolPanel_EventAccessor.onOverlayAudioChanged(
          eventSet,
          object,
          revert
        );
        return;
    }
    // Reached for any index without a case, including negative ones. An unexpected index
    // therefore still invokes this handler instead of doing nothing.
    $AudioOverlayOptionsToolPanel_EventAccessor.checkStateOnMainThread(
      eventSet,
      object,
      revert
    );
  }
}
