/*
 * Feeds ProgressState export and loading events to a ProgressView, always handing it the
 * ProgressState model read from the event set. Five names, EXPORT_PROGRESS among them, are in the
 * main-thread map, while the synchrony and worker maps stay empty. Four run methods call
 * onExportStateChanged and one calls onExportProgressChanged, each on the calling thread.
 * runMainThreadStateChanges instead checks the reported names and passes at most two Runnables to
 * ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.ui.viewholder.IndexedCall;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $ProgressView_EventAccessor implements EventAccessorInterface {

  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
  /**
   * The init call index is distinct from the five event indices in the static block.
   */
  private static Call initCall = new IndexedCall(19);

  static {
    mainThreadCalls.put("ProgressState.EXPORT_FINISH", new IndexedCall(14));
    // EXPORT_PROGRESS is the only name whose main-thread path uses its own handler. The other four
    // names all reach onExportStateChanged.
    mainThreadCalls.put("ProgressState.EXPORT_PROGRESS", new IndexedCall(15));
    mainThreadCalls.put("ProgressState.EXPORT_START", new IndexedCall(16));
    mainThreadCalls.put("ProgressState.LOADING_FINISH", new IndexedCall(17));
    mainThreadCalls.put("ProgressState.LOADING_START", new IndexedCall(18));
  }

  public static void dispatchExportStateA(EventSetInterface events,
      Object object, boolean revert) {
    runExportStateA(events, object, revert);
  }

  public static void dispatchExportStateB(EventSetInterface events,
      Object object, boolean revert) {
    runExportStateB(events, object, revert);
  }

  public static void dispatchExportStateC(EventSetInterface events,
      Object object, boolean revert) {
    runExportStateC(events, object, revert);
  }

  public static void dispatchExportStateD(EventSetInterface events,
      Object object, boolean revert) {
    runExportStateD(events, object, revert);
  }

  public static void dispatchExportProgress(EventSetInterface events,
      Object object, boolean revert) {
    runExportProgress(events, object, revert);
  }

  public static void dispatchMainThreadStateChanges(EventSetInterface events,
      Object object, boolean revert) {
    runMainThreadStateChanges(events, object, revert);
  }

  /**
   * No run method in this class reads the revert flag, so an undo or redo calls the same handlers
   * as any other event.
   */
  private static void runExportStateD(EventSetInterface eventSet,
      Object object, boolean revert) {
    ProgressView tmp = (ProgressView)object;
    tmp.onExportStateChanged(eventSet.getStateModel(ProgressState.class));
  }

  private static void runExportProgress(EventSetInterface eventSet,
      Object object, boolean revert) {
    ProgressView tmp = (ProgressView)object;
    // This is the one run method that calls onExportProgressChanged. Like the others, it receives
    // only the ProgressState model, with no event name or progress value passed separately.
    tmp.onExportProgressChanged(eventSet.getStateModel(ProgressState.class));
  }

  private static void runExportStateA(EventSetInterface eventSet,
      Object object, boolean revert) {
    ProgressView tmp = (ProgressView)object;
    // runExportStateA, B, C and D share this body, so all four direct paths behave identically.
    tmp.onExportStateChanged(eventSet.getStateModel(ProgressState.class));
  }

  private static void runExportStateC(EventSetInterface eventSet,
      Object object, boolean revert) {
    ProgressView tmp = (ProgressView)object;
    tmp.onExportStateChanged(eventSet.getStateModel(ProgressState.class));
  }

  private static void runExportStateB(EventSetInterface eventSet,
      Object object, boolean revert) {
    ProgressView tmp = (ProgressView)object;
    tmp.onExportStateChanged(eventSet.getStateModel(ProgressState.class));
  }

  private static void runMainThreadStateChanges(EventSetInterface events,
      Object object, boolean revert) {
    ProgressView view = (ProgressView) object;
    // Loading names join the export names in this check, so loading start or finish also leads to
    // onExportStateChanged. Any mix of the four gives one Runnable. For example, an event set with
    // LOADING_START and EXPORT_FINISH yields a single onExportStateChanged call.
    if(events.hasInitCall("ProgressState.EXPORT_START") || events.hasInitCall("ProgressState.EXPORT_FINISH") ||
        events.hasInitCall("ProgressState.LOADING_START") || events.hasInitCall("ProgressState.LOADING_FINISH")) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          // The model is fetched inside run, when the main thread executes the task, not at the
          // check.
          view.onExportStateChanged(events.getStateModel(ProgressState.class));
        }
      });
    }

    // Progress is checked separately. An event set with EXPORT_START and EXPORT_PROGRESS hands
    // over two Runnables, the state change first and then the progress update.
    if(events.hasInitCall("ProgressState.EXPORT_PROGRESS")) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          view.onExportProgressChanged(events.getStateModel(ProgressState.class));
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
