/*
 * Routes the three UiStateMenu tool events to a CancelTextButton, and only the main-thread map has
 * entries. Each event asks the sender for a timeout of 30 that ends in onToolChanged through the
 * shared TimeOutDispatcher. dispatchToolChanged skips the timeout and calls onToolChanged
 * directly. initCall and dispatchInitCalls post one onToolChanged to the main thread when the
 * sender reports any of the three events. Events and helpers are paired under differing names, but
 * all three helpers do the same thing.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.TimeOutDispatcher;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $CancelTextButton_EventAccessor implements EventAccessorInterface
{
    /**
     * Single callback shared by every setTimeOut call in this class and built once at class load;
     * this class does not read its argument.
     */
    static final EventSetInterface.TimeOutCallback onToolChanged = new TimeOutDispatcher(17);
    /**
     * No entries are ever added to this map or to workerThreadCalls, so their getters return empty
     * maps.
     */
    private final static TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private final static TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private final static TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static Call initCall = (sender, accessor, revert) -> {
        checkInitCalls(sender, accessor, revert);
    };

    static {
        // ENTER_TOOL routes to setTimeOutForDelayed. Because the helper bodies are identical, each
        // event schedules onToolChanged with the same 30 delay.
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (sender, accessor, revert) -> {
            setTimeOutForDelayed(sender, accessor, revert);
        });
        // Keys must match the event names on CancelTextButton.onToolChanged, or the event finds no
        // handler in this table.
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (sender, accessor, revert) -> {
            setTimeOutForScheduling(sender, accessor, revert);
        });
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (sender, accessor, revert) -> {
            setTimeOutForLater(sender, accessor, revert);
        });
    }

    public static void scheduleToolChanged(EventSetInterface sender, Object accessor, boolean revert) {
        setTimeOutForScheduling(sender, accessor, revert);
    }

    public static void dispatchInitCalls(EventSetInterface sender, Object accessor, boolean revert) {
        checkInitCalls(sender, accessor, revert);
    }

    /**
     * Goes through setTimeOutForLater, which has the same effect as scheduleToolChanged.
     */
    public static void scheduleToolChangedDelayed(EventSetInterface sender, Object accessor, boolean revert) {
        setTimeOutForLater(sender, accessor, revert);
    }

    /**
     * Runs onToolChanged now, on the calling thread, with no timeout.
     */
    public static void dispatchToolChanged(EventSetInterface sender, Object accessor) {
        callToolChanged(sender, accessor);
    }

    /**
     * Goes through setTimeOutForDelayed; the result is again a 30 timeout for onToolChanged.
     */
    public static void scheduleToolChangedLater(EventSetInterface sender, Object accessor, boolean revert) {
        setTimeOutForDelayed(sender, accessor, revert);
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        // Returns the static map itself, shared by every accessor instance.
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
        // Throws ClassCastException if instance_ is not a CancelTextButton.
        CancelTextButton instance = (CancelTextButton)instance_;
        instance.onToolChanged();
    }

    private static void setTimeOutForDelayed(EventSetInterface sender, Object instance_, boolean revert) {
        CancelTextButton instance = (CancelTextButton)instance_;
        sender.setTimeOut(30, instance, onToolChanged);
    }

    private static void setTimeOutForScheduling(EventSetInterface sender, Object instance_, boolean revert) {
        CancelTextButton instance = (CancelTextButton)instance_;
        // The 30 matches the triggerDelay used on onToolChanged by the button types in this
        // package; revert is ignored.
        sender.setTimeOut(30, instance, onToolChanged);
    }

    private static void setTimeOutForLater(EventSetInterface sender, Object instance_, boolean revert) {
        CancelTextButton instance = (CancelTextButton)instance_;
        sender.setTimeOut(30, instance, onToolChanged);
    }

    private static void checkInitCalls(EventSetInterface sender, Object instance_, boolean revert) {
        CancelTextButton instance = (CancelTextButton)instance_;
        // revert plays no part. A single onToolChanged is posted with runOnMainThread when
        // any menu event is present.
        if (sender.hasInitCall("UiStateMenu.ENTER_TOOL") || sender.hasInitCall("UiStateMenu.LEAVE_TOOL") || sender.hasInitCall("UiStateMenu.LEAVE_AND_REVERT_TOOL") ) {
            ThreadUtils.runOnMainThread(() -> {
                instance.onToolChanged();
            });
        }
    }
}
