/*
 * Turns video composition and playback-time events into calls on a TrimSlider. Three names sit in
 * the main-thread map, and the synchrony and worker maps stay empty. Three run methods call
 * updateVideoList or onUpdateCurrentTime on the calling thread. runTrimMainThreadChanges checks
 * the reported names and hands each matching handler, wrapped in a Runnable, to
 * ThreadUtils.runOnMainThread: presentation time leads to onUpdateCurrentTime, and list or
 * start-time changes lead to updateVideoList.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.ui.viewholder.IndexedCall;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $TrimSlider_EventAccessor implements EventAccessorInterface {

  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
  /**
   * The init call index is distinct from the three event indices put into the main-thread map.
   */
  private static Call initCall = new IndexedCall(25);

  static {
    mainThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", new IndexedCall(22));
    // A start-time change is grouped with list changes. On the main-thread path, both lead to
    // updateVideoList, not to a time handler.
    mainThreadCalls.put("VideoCompositionSettings.VIDEO_START_TIME", new IndexedCall(23));
    mainThreadCalls.put("VideoState.PRESENTATION_TIME", new IndexedCall(24));
  }

  public static void dispatchUpdateVideoListA(EventSetInterface events,
      Object object, boolean revert) {
    runUpdateVideoListA(events, object, revert);
  }

  public static void dispatchTrimMainThreadChanges(EventSetInterface events,
      Object object, boolean revert) {
    runTrimMainThreadChanges(events, object, revert);
  }

  public static void dispatchUpdateVideoListB(EventSetInterface events,
      Object object, boolean revert) {
    runUpdateVideoListB(events, object, revert);
  }

  public static void dispatchUpdateCurrentTime(EventSetInterface events,
      Object object, boolean revert) {
    runUpdateCurrentTime(events, object, revert);
  }

  /**
   * The revert flag is ignored, so undo or redo calls and other calls behave alike.
   */
  private static void runUpdateVideoListB(EventSetInterface eventSet,
      Object object, boolean revert) {
    TrimSlider tmp = (TrimSlider)object;
    tmp.updateVideoList();
  }

  private static void runUpdateVideoListA(EventSetInterface eventSet,
      Object object, boolean revert) {
    TrimSlider tmp = (TrimSlider)object;
    // Same body as runUpdateVideoListB. updateVideoList takes no arguments, so the slider gets no
    // data from this call.
    tmp.updateVideoList();
  }

  private static void runUpdateCurrentTime(EventSetInterface eventSet,
      Object object, boolean revert) {
    TrimSlider tmp = (TrimSlider)object;
    // onUpdateCurrentTime receives no time value, and the event set is not passed on.
    tmp.onUpdateCurrentTime();
  }

  private static void runTrimMainThreadChanges(EventSetInterface events,
      Object object, boolean revert) {
    TrimSlider view = (TrimSlider) object;
    // The time check comes first, so when presentation time and a list change are both reported,
    // the time Runnable is handed over before the list Runnable.
    if(events.hasInitCall("VideoState.PRESENTATION_TIME")) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          view.onUpdateCurrentTime();
        }
      });
    }

    // Either name triggers the update. An event set reporting both VIDEO_LIST_CHANGED and
    // VIDEO_START_TIME still produces a single updateVideoList Runnable.
    if(events.hasInitCall("VideoCompositionSettings.VIDEO_LIST_CHANGED") ||
        events.hasInitCall("VideoCompositionSettings.VIDEO_START_TIME")) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          // The Runnable captures view, which is effectively final, so the slider stays referenced
          // until the main thread runs it.
          view.updateVideoList();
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
