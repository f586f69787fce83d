/*
 * Forwards export and loading progress events to an EditorRootView, passing the ProgressState
 * model fetched from the event set. Four ProgressState names are mapped in the main-thread map,
 * and the other two maps stay empty. The A and B run methods call a handler straight away on the
 * calling thread. runMainThreadStateChanges groups start and finish names per kind and hands one
 * Runnable per kind to ThreadUtils.runOnMainThread.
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

public class $EditorRootView_EventAccessor implements EventAccessorInterface {

  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
  /**
   * The init call has its own index, apart from the four event indices below.
   */
  private static Call initCall = new IndexedCall(9);

  static {
    // TreeMap orders keys by name, so EXPORT_FINISH comes before EXPORT_START when the map is
    // iterated, whatever the put order.
    mainThreadCalls.put("ProgressState.EXPORT_FINISH", new IndexedCall(5));
    mainThreadCalls.put("ProgressState.EXPORT_START", new IndexedCall(6));
    mainThreadCalls.put("ProgressState.LOADING_FINISH", new IndexedCall(7));
    mainThreadCalls.put("ProgressState.LOADING_START", new IndexedCall(8));
  }

  public static void dispatchExportStateA(EventSetInterface events,
      Object object, boolean revert) {
    runExportStateA(events, object, revert);
  }

  public static void dispatchExportStateB(EventSetInterface events,
      Object object, boolean revert) {
    runExportStateB(events, object, revert);
  }

  public static void dispatchLoadingStateA(EventSetInterface events,
      Object object, boolean revert) {
    runLoadingStateA(events, object, revert);
  }

  public static void dispatchLoadingStateB(EventSetInterface events,
      Object object, boolean revert) {
    runLoadingStateB(events, object, revert);
  }

  public static void dispatchMainThreadStateChanges(EventSetInterface events,
      Object object, boolean revert) {
    runMainThreadStateChanges(events, object, revert);
  }

  private static void runExportStateA(EventSetInterface eventSet,
      Object object, boolean revert) {
    EditorRootView tmp = (EditorRootView)object;
    // The revert flag is ignored here. Export start and finish reach the same handler, which
    // receives only the ProgressState model, not the event name.
    tmp.onExportStateChanged(eventSet.getStateModel(ProgressState.class));
  }

  private static void runExportStateB(EventSetInterface eventSet,
      Object object, boolean revert) {
    EditorRootView tmp = (EditorRootView)object;
    // Same body as runExportStateA, so both export paths end in onExportStateChanged with the
    // ProgressState model.
    tmp.onExportStateChanged(eventSet.getStateModel(ProgressState.class));
  }

  private static void runLoadingStateA(EventSetInterface eventSet,
      Object object, boolean revert) {
    EditorRootView tmp = (EditorRootView)object;
    // runLoadingStateA and runLoadingStateB both pass the model to onLoadingDataStateChanged. As
    // with export, any start or finish distinction has to come from the model's contents.
    tmp.onLoadingDataStateChanged(eventSet.getStateModel(ProgressState.class));
  }

  private static void runLoadingStateB(EventSetInterface eventSet,
      Object object, boolean revert) {
    EditorRootView tmp = (EditorRootView)object;
    tmp.onLoadingDataStateChanged(eventSet.getStateModel(ProgressState.class));
  }

  private static void runMainThreadStateChanges(EventSetInterface events,
      Object object, boolean revert) {
    EditorRootView view = (EditorRootView) object;
    // There is one check per kind. An event set reporting both export start and export finish
    // still yields one Runnable and one onExportStateChanged call.
    if(events.hasInitCall("ProgressState.EXPORT_START") || events.hasInitCall("ProgressState.EXPORT_FINISH")) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          // getStateModel is called inside run, so the model is looked up when the main thread
          // runs the task, not when the names are checked.
          view.onExportStateChanged(events.getStateModel(ProgressState.class));
        }
      });
    }

    // This check is independent of the export check. An event set reporting an export name and a
    // loading name hands over two Runnables, export first.
    if(events.hasInitCall("ProgressState.LOADING_START") || events.hasInitCall("ProgressState.LOADING_FINISH")) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          // Like the export Runnable, this one captures both view and events, and it reads the
          // model only when it runs.
          view.onLoadingDataStateChanged(events.getStateModel(ProgressState.class));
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
