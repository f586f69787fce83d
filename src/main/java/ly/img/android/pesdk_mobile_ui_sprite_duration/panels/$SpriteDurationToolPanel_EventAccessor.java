/*
 * Dispatches editor events to a SpriteDurationToolPanel. Static maps tie event names to
 * IndexedEventCall indices in three groups: calls run synchronously, calls run on the main thread,
 * and worker-thread calls, which stay empty. A separate init call sits alongside them. Each public
 * static entry point forwards to a private run method. That method casts the context to the panel
 * and then does one of three things: passes the HistoryState model to onMenuChanged, calls
 * onPlayStateChanged, or hands onSettingsChangedEvents to the event set's timeout. All of this
 * state is static, so every accessor instance shares the same maps, the same init call and the
 * same dispatcher.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.TimeOutDispatcher;
import ly.img.android.pesdk.ui.widgets.buttons.IndexedEventCall;
import ly.img.android.pesdk.utils.ThreadUtils;

@SuppressWarnings("all")
public class $SpriteDurationToolPanel_EventAccessor implements EventAccessorInterface {
  /**
   * A single dispatcher, built with 18, is passed to every setTimeOut call below, so every
   * scheduled settings update goes through this one callback object.
   */
  private static final EventSetInterface.TimeOutCallback onSettingsChangedEvents = new TimeOutDispatcher(18);

  /**
   * Those synchrony calls will called form different Threads.
   */
  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

  /**
   * Those calls will called in Main Thread.
   */
  private static final TreeMap<String, Call> mainThreadCalls;

  /**
   * Those calls will called in Worker Thread.
   */
  private static final TreeMap<String, Call> workerThreadCalls;
  /**
   * Assigned once in the static block and handed out unchanged by getInitCall.
   */
  private static Call initCall;

  static {
    // SYNCHRONY CALLS

    synchronyCalls.put("SpriteLayer.END_TIME", new IndexedEventCall(24));

    synchronyCalls.put("SpriteLayer.START_TIME", new IndexedEventCall(25));

    synchronyCalls.put("TrimSettings.END_TIME", new IndexedEventCall(26));

    synchronyCalls.put("TrimSettings.START_TIME", new IndexedEventCall(27));

    synchronyCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", new IndexedEventCall(14));

    synchronyCalls.put("VideoCompositionSettings.VIDEO_START_TIME", new IndexedEventCall(15));

    // VideoState.VIDEO_START and VIDEO_STOP also appear in mainThreadCalls under indices 21 and
    // 22. The same event name is therefore registered twice, here with 16 and 17, once per thread
    // group.
    synchronyCalls.put("VideoState.VIDEO_START", new IndexedEventCall(16));

    synchronyCalls.put("VideoState.VIDEO_STOP", new IndexedEventCall(17));

    // MAIN THREAD CALLS

    mainThreadCalls = new TreeMap<>();

    // These keys are the same names that runHandleStateChanges checks with hasInitCall. TreeMap
    // keeps them sorted, so iteration follows the alphabetical key order, not the order of
    // insertion.
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", new IndexedEventCall(18));

    mainThreadCalls.put("HistoryState.REDO", new IndexedEventCall(19));

    mainThreadCalls.put("HistoryState.UNDO", new IndexedEventCall(20));

    mainThreadCalls.put("VideoState.VIDEO_START", new IndexedEventCall(21));

    mainThreadCalls.put("VideoState.VIDEO_STOP", new IndexedEventCall(22));

    // WORKER THREAD CALLS

    workerThreadCalls = new TreeMap<>();

    // INIT CALL

    initCall = new IndexedEventCall(23);
  }

  /**
   * Like every public method here, this only forwards its arguments to the matching private run
   * method.
   */
  public static void handleStateChanges(EventSetInterface event, Object context,
      boolean revert) {
    runHandleStateChanges(event, context, revert);
  }

  public static void updateMenu(EventSetInterface event, Object context, boolean revert) {
    runUpdateMenu(event, context, revert);
  }

  public static void scheduleSettingsUpdate(EventSetInterface event, Object context,
      boolean revert) {
    runScheduleSettingsUpdate(event, context, revert);
  }

  public static void scheduleSettingsCheck(EventSetInterface event, Object context,
      boolean revert) {
    runScheduleSettingsCheck(event, context, revert);
  }

  public static void updateHistoryMenu(EventSetInterface event, Object context,
      boolean revert) {
    runUpdateHistoryMenu(event, context, revert);
  }

  public static void schedulePanelSettings(EventSetInterface event, Object context,
      boolean revert) {
    runSchedulePanelSettings(event, context, revert);
  }

  /**
   * Unlike the other entry points, this one takes no revert flag, so its handler can never be
   * skipped.
   */
  public static void notifySettingsChanged(EventSetInterface event, Object context) {
    runNotifySettingsChanged(event, context);
  }

  public static void scheduleSettingsSync(EventSetInterface event, Object context,
      boolean revert) {
    runScheduleSettingsSync(event, context, revert);
  }

  public static void updatePlayState(EventSetInterface event, Object context, boolean revert) {
    runUpdatePlayState(event, context, revert);
  }

  public static void scheduleSettingsApply(EventSetInterface event, Object context,
      boolean revert) {
    runScheduleSettingsApply(event, context, revert);
  }

  public static void refreshMenu(EventSetInterface event, Object context, boolean revert) {
    runRefreshMenu(event, context, revert);
  }

  public static void refreshPlayState(EventSetInterface event, Object context, boolean revert) {
    runRefreshPlayState(event, context, revert);
  }

  private static void runNotifySettingsChanged(EventSetInterface event, Object context) {
    // This runs the change handler at once, with no delay and no revert check.
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;

    bind.onSettingsChangedEvents();
    return;
  }

  private static void runSchedulePanelSettings(EventSetInterface event, Object context,
      boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;
    // Nothing to do
    if (revert) {
      return;
    }

    // The panel and the shared dispatcher are passed to the event set with a delay of 100. The
    // settings handler therefore runs later through the dispatcher, not inside this call.
    // runNotifySettingsChanged is the path that calls it directly.
    event.setTimeOut(100, bind, onSettingsChangedEvents);
    return;
  }

  private static void runApplyMenu(EventSetInterface event, Object context, boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;

    bind.onMenuChanged(event.getStateModel(HistoryState.class));
    return;
  }

  private static void runRefreshMenu(EventSetInterface event, Object context, boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;

    bind.onMenuChanged(event.getStateModel(HistoryState.class));
    return;
  }

  private static void runUpdateHistoryMenu(EventSetInterface event, Object context,
      boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;

    bind.onMenuChanged(event.getStateModel(HistoryState.class));
    return;
  }

  private static void runUpdateMenu(EventSetInterface event, Object context, boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;

    bind.onMenuChanged(event.getStateModel(HistoryState.class));
    return;
  }

  private static void runHandleStateChanges(final EventSetInterface event, Object context,
      boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;

    // The two checks are independent. If only HistoryState.UNDO is an init call, only the menu
    // branch runs. If VideoState.VIDEO_START is one, both branches run, because VIDEO_START also
    // appears in the second condition.
    if (event.hasInitCall("VideoState.VIDEO_START") || event.hasInitCall("VideoState.VIDEO_STOP")) {
      bind.onPlayStateChanged();
    }

    if (event.hasInitCall("HistoryState.UNDO") || event.hasInitCall("HistoryState.REDO") || event
        .hasInitCall("HistoryState.HISTORY_CREATED") || event.hasInitCall("VideoState.VIDEO_START") || event
        .hasInitCall("VideoState.VIDEO_STOP")) {
      // onPlayStateChanged above runs on the calling thread, while the menu refresh is posted to
      // the main thread. The parameter event is declared final so the anonymous Runnable can
      // capture it.
      ThreadUtils.runOnMainThread(new Runnable() {
        public void run() {
          bind.onMenuChanged(event.getStateModel(HistoryState.class));
        }
      });
    }
    return;
  }

  private static void runScheduleSettingsUpdate(EventSetInterface event, Object context,
      boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;
    // Nothing to do
    if (revert) {
      return;
    }

    // Same body as runSchedulePanelSettings. All five schedule variants ignore the call when
    // revert is true and otherwise queue the dispatcher with a delay of 100.
    event.setTimeOut(100, bind, onSettingsChangedEvents);
    return;
  }

  private static void runScheduleSettingsCheck(EventSetInterface event, Object context,
      boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;
    // Nothing to do
    if (revert) {
      return;
    }

    event.setTimeOut(100, bind, onSettingsChangedEvents);
    return;
  }

  private static void runScheduleSettingsApply(EventSetInterface event, Object context,
      boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;
    // Nothing to do
    if (revert) {
      return;
    }

    event.setTimeOut(100, bind, onSettingsChangedEvents);
    return;
  }

  private static void runScheduleSettingsSync(EventSetInterface event, Object context,
      boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;
    // Nothing to do
    if (revert) {
      return;
    }

    event.setTimeOut(100, bind, onSettingsChangedEvents);
    return;
  }

  /**
   * The reset variant follows the same pattern: skip on revert, otherwise queue the shared
   * dispatcher.
   */
  private static void runScheduleSettingsReset(EventSetInterface event, Object context,
      boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;
    // Nothing to do
    if (revert) {
      return;
    }

    event.setTimeOut(100, bind, onSettingsChangedEvents);
    return;
  }

  private static void runRefreshPlayState(EventSetInterface event, Object context,
      boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;

    // Both play-state variants ignore revert and call the panel at once, on whatever thread
    // invoked them.
    bind.onPlayStateChanged();
    return;
  }

  private static void runUpdatePlayState(EventSetInterface event, Object context,
      boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;

    bind.onPlayStateChanged();
    return;
  }

  /**
   * The menu variants applyMenu, refreshMenu, syncMenu, updateMenu and updateHistoryMenu all do
   * the same thing and ignore revert.
   */
  private static void runSyncMenu(EventSetInterface event, Object context, boolean revert) {
    final SpriteDurationToolPanel bind = (SpriteDurationToolPanel) context;

    bind.onMenuChanged(event.getStateModel(HistoryState.class));
    return;
  }

  /**
   * These three public entry points come after the private methods, but they forward in the same
   * way as the ones above.
   */
  public static void applyMenu(EventSetInterface event, Object context, boolean revert) {
    runApplyMenu(event, context, revert);
  }

  public static void syncMenu(EventSetInterface event, Object context, boolean revert) {
    runSyncMenu(event, context, revert);
  }

  public static void scheduleSettingsReset(EventSetInterface event, Object context,
      boolean revert) {
    runScheduleSettingsReset(event, context, revert);
  }

  @Override
  @NonNull
  public Call getInitCall() {
    // Returns the static Call object itself, so every accessor instance hands out the same init
    // call.
    return initCall;
  }

  @Override
  @NonNull
  public Map<String, Call> getMainThreadCalls() {
    // Returns the static map itself, not a copy. A change made by a caller would affect every
    // accessor instance.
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
    // The static block never adds an entry to this map, so callers always receive an empty map.
    return workerThreadCalls;
  }
}
