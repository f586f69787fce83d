/*
 * Routes the three UiStateMenu tool events to a CancelButton, with only mainThreadCalls filled.
 * Each event asks the sender for a timeout of 30 that later runs onToolChanged via the shared
 * TimeOutDispatcher. dispatchToolChanged calls onToolChanged directly instead. initCall and
 * dispatchInitCalls run checkInitCalls, which posts one onToolChanged to the main thread when the
 * sender reports any of those events as an init call. No LoadState event is handled here.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.TimeOutDispatcher;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $CancelButton_EventAccessor implements EventAccessorInterface
{
    /**
     * Shared callback passed to every setTimeOut in this class and created once at class load; its
     * argument is not read here.
     */
    static final EventSetInterface.TimeOutCallback onToolChanged = new TimeOutDispatcher(16);
    /**
     * This map and workerThreadCalls stay empty, so their getters return empty maps.
     */
    private final static TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private final static TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private final static TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static Call initCall = (sender, accessor, revert) -> {
        checkInitCalls(sender, accessor, revert);
    };

    static {
        // Keys must match the event names in CancelButton.onToolChanged's @OnEvent annotation.
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (sender, accessor, revert) -> {
            setTimeOutForScheduling(sender, accessor, revert);
        });
        // LEAVE_AND_REVERT_TOOL routes to setTimeOutForInit, whose body matches the other two
        // helpers, so this event also just schedules onToolChanged.
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (sender, accessor, revert) -> {
            setTimeOutForInit(sender, accessor, revert);
        });
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (sender, accessor, revert) -> {
            setTimeOutForLater(sender, accessor, revert);
        });
    }

    public static void dispatchInitCalls(EventSetInterface sender, Object accessor, boolean revert) {
        checkInitCalls(sender, accessor, revert);
    }

    /**
     * Calls onToolChanged immediately on the caller's thread, without any timeout.
     */
    public static void dispatchToolChanged(EventSetInterface sender, Object accessor) {
        callToolChanged(sender, accessor);
    }

    public static void scheduleToolChanged(EventSetInterface sender, Object accessor, boolean revert) {
        setTimeOutForScheduling(sender, accessor, revert);
    }

    /**
     * Reaches setTimeOutForInit; all three helpers schedule the same 30 timeout.
     */
    public static void scheduleToolChangedDelayed(EventSetInterface sender, Object accessor, boolean revert) {
        setTimeOutForInit(sender, accessor, revert);
    }

    public static void scheduleToolChangedLater(EventSetInterface sender, Object accessor, boolean revert) {
        setTimeOutForLater(sender, accessor, revert);
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        // Hands out the static map itself, so all instances of this accessor share one table.
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    private static void callToolChanged(EventSetInterface sender, Object instance_) {
        // Throws ClassCastException if instance_ is not a CancelButton.
        CancelButton instance = (CancelButton)instance_;
        instance.onToolChanged();
    }

    private static void setTimeOutForLater(EventSetInterface sender, Object instance_, boolean revert) {
        CancelButton instance = (CancelButton)instance_;
        // The 30 here matches the triggerDelay the button types in this package put on
        // onToolChanged; revert is not used.
        sender.setTimeOut(30, instance, onToolChanged);
    }

    private static void setTimeOutForInit(EventSetInterface sender, Object instance_, boolean revert) {
        CancelButton instance = (CancelButton)instance_;
        sender.setTimeOut(30, instance, onToolChanged);
    }

    private static void setTimeOutForScheduling(EventSetInterface sender, Object instance_, boolean revert) {
        CancelButton instance = (CancelButton)instance_;
        sender.setTimeOut(30, instance, onToolChanged);
    }

    private static void checkInitCalls(EventSetInterface sender, Object instance_, boolean revert) {
        CancelButton instance = (CancelButton)instance_;
        // revert is ignored. onToolChanged is always posted with runOnMainThread, and only
        // once even if several menu events match.
        if (sender.hasInitCall("UiStateMenu.ENTER_TOOL") || sender.hasInitCall("UiStateMenu.LEAVE_TOOL") || sender.hasInitCall("UiStateMenu.LEAVE_AND_REVERT_TOOL") ) {
            ThreadUtils.runOnMainThread(() -> {
                instance.onToolChanged();
            });
        }
    }
}
