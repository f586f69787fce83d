/*
 * Maps three UiStateMenu event names to IndexedCall entries and turns them into enter or leave
 * calls on the title bar. All three names live only in the main-thread map, and the synchrony and
 * worker-thread maps stay empty. The plain run methods call onMenuStateEnter or onMenuStateLeave
 * at once on the calling thread. runMenuStateChanges checks which names the event set reports and
 * wraps each matching handler in a Runnable for ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.ui.viewholder.IndexedCall;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Relays UiStateMenu tool events to an BrivaTixTitleBar. The object argument must be an
 * BrivaTixTitleBar, or the cast throws.
 */
public class $BrivaTixTitleBar_EventAccessor implements EventAccessorInterface {

  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
  /**
   * The init call index is separate from the three event indices registered in the static block.
   */
  private static Call initCall = new IndexedCall(13);

  static {
    mainThreadCalls.put("UiStateMenu.ENTER_TOOL", new IndexedCall(10));
    mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", new IndexedCall(11));
    mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", new IndexedCall(12));
  }

  public static void dispatchMenuLeaveA(EventSetInterface events,
      Object object, boolean revert) {
    runMenuLeaveA(events, object, revert);
  }

  public static void dispatchMenuEnter(EventSetInterface events,
      Object object, boolean revert) {
    runMenuEnter(events, object, revert);
  }

  public static void dispatchMenuStateChanges(EventSetInterface events,
      Object object, boolean revert) {
    runMenuStateChanges(events, object, revert);
  }

  public static void dispatchMenuLeaveB(EventSetInterface events,
      Object object, boolean revert) {
    runMenuLeaveB(events, object, revert);
  }

  private static void runMenuEnter(EventSetInterface eventSet,
      Object object, boolean revert) {
    BrivaTixTitleBar tmp = (BrivaTixTitleBar)object;
    tmp.onMenuStateEnter();
  }

  private static void runMenuLeaveB(EventSetInterface eventSet,
      Object object, boolean revert) {
    BrivaTixTitleBar tmp = (BrivaTixTitleBar)object;
    // runMenuLeaveB and runMenuLeaveA have the same body, so both end in onMenuStateLeave and the
    // view cannot tell which leave event fired.
    tmp.onMenuStateLeave();
  }

  private static void runMenuLeaveA(EventSetInterface eventSet,
      Object object, boolean revert) {
    BrivaTixTitleBar tmp = (BrivaTixTitleBar)object;
    tmp.onMenuStateLeave();
  }

  private static void runMenuStateChanges(EventSetInterface events,
      Object object, boolean revert) {
    BrivaTixTitleBar view = (BrivaTixTitleBar) object;
    // The enter and leave checks are independent. If the event set reports both ENTER_TOOL and
    // LEAVE_TOOL, the enter Runnable is handed over before the leave Runnable.
    if(events.hasInitCall("UiStateMenu.ENTER_TOOL")) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          // The anonymous Runnable captures view, which is effectively final, so the title bar
          // stays referenced until the Runnable runs.
          view.onMenuStateEnter();
        }
      });
    }

    // Plain leave and leave-with-revert share one check, so an event set that reports both still
    // produces a single onMenuStateLeave Runnable.
    if(events.hasInitCall("UiStateMenu.LEAVE_TOOL") || events.hasInitCall("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          view.onMenuStateLeave();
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
