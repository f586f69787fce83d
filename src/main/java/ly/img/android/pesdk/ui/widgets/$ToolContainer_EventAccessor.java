/*
 * Passes tool-stack changes to a ToolContainer together with the UiStateMenu model read from the
 * event set. Only TOOL_STACK_CHANGED is registered, in the main-thread map, and the other two maps
 * stay empty. Two routes reach onToolStackChanged. runToolStackChanged calls it on the calling
 * thread unless revert is set. runToolStackMainThread checks the event set and passes a Runnable
 * to ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.viewholder.IndexedCall;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $ToolContainer_EventAccessor implements EventAccessorInterface {

  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
  /**
   * The init call index is separate from the single event index registered below.
   */
  private static Call initCall = new IndexedCall(21);

  static {
    // This is the only registered event, so the TreeMap holds one entry, and both run methods
    // respond to this one name.
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new IndexedCall(20));
  }

  public static void dispatchToolStackMainThread(EventSetInterface events,
      Object object, boolean revert) {
    runToolStackMainThread(events, object, revert);
  }

  public static void dispatchToolStackChanged(EventSetInterface events,
      Object object, boolean revert) {
    runToolStackChanged(events, object, revert);
  }

  /**
   * On an undo or redo (revert true) the handler is skipped, but the cast happens first, so a wrong
   * object type still throws. Only calls with revert false reach onToolStackChanged.
   */
  private static void runToolStackChanged(EventSetInterface eventSet,
      Object object, boolean revert) {
    ToolContainer tmp = (ToolContainer)object;
    if(revert) return;
    tmp.onToolStackChanged(eventSet.getStateModel(UiStateMenu.class));
  }

  private static void runToolStackMainThread(EventSetInterface events,
      Object object, boolean revert) {
    ToolContainer view = (ToolContainer) object;
    // This path has no revert guard, unlike runToolStackChanged. It reacts whenever the event set
    // reports TOOL_STACK_CHANGED.
    if(events.hasInitCall("UiStateMenu.TOOL_STACK_CHANGED")) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          // getStateModel is called when the Runnable runs, not at the hasInitCall check, and the
          // Runnable keeps view and events referenced until then.
          view.onToolStackChanged(events.getStateModel(UiStateMenu.class));
        }
      });
    }
  }

  @Override
  @NonNull
  public Call getInitCall() {
    return initCall;
  }

  @Override
  @NonNull
  public Map<String, Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  @NonNull
  public Map<String, Call> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  @NonNull
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
