/*
 * Routes named state events to an AcceptTextButton through three Call maps, and only the
 * main-thread map has entries. "LoadState.SOURCE_INFO" calls onImageBroken directly with the
 * sender's LoadState. Each UiStateMenu event asks the sender for a timeout of 30 that later runs
 * onToolChanged through the shared TimeOutDispatcher. initCall and dispatchInitCalls replay both
 * handlers on the main thread when the sender reports matching init events. Some public schedule
 * methods reach a differently named helper than their own names suggest, but all three helpers do
 * the same thing.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TimeOutDispatcher;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $AcceptTextButton_EventAccessor implements EventAccessorInterface
{
    /**
     * A single callback shared by all setTimeOut calls in this class, created once at class load;
     * its argument is not read here.
     */
    static final EventSetInterface.TimeOutCallback onToolChanged = new TimeOutDispatcher(15);
    /**
     * This map and workerThreadCalls get no entries, so their getters hand out empty maps.
     */
    private final static TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private final static TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private final static TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static Call initCall = (sender, accessor, revert) -> {
        checkInitCalls(sender, accessor, revert);
    };

    static {
        // Keys must equal the event names in AcceptTextButton's @OnEvent annotations, or a
        // matching event finds no handler in this table.
        mainThreadCalls.put("LoadState.SOURCE_INFO", (sender, accessor, revert) -> {
            callImageBroken(sender, accessor, revert);
        });
        // ENTER_TOOL, LEAVE_AND_REVERT_TOOL and LEAVE_TOOL each reach a helper that only schedules
        // onToolChanged, because the helper bodies match.
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (sender, accessor, revert) -> {
            setTimeOutForScheduling(sender, accessor, revert);
        });
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (sender, accessor, revert) -> {
            setTimeOutForDelayed(sender, accessor, revert);
        });
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (sender, accessor, revert) -> {
            setTimeOutForLater(sender, accessor, revert);
        });
    }

    public static void scheduleToolChanged(EventSetInterface sender, Object accessor, boolean revert) {
        setTimeOutForScheduling(sender, accessor, revert);
    }

    /**
     * Calls setTimeOutForLater; since that helper's body matches setTimeOutForDelayed, the result
     * is the same 30 timeout for onToolChanged.
     */
    public static void scheduleToolChangedDelayed(EventSetInterface sender, Object accessor, boolean revert) {
        setTimeOutForLater(sender, accessor, revert);
    }

    /**
     * Runs onToolChanged at once on the calling thread and skips the timeout.
     */
    public static void dispatchToolChanged(EventSetInterface sender, Object accessor) {
        callToolChanged(sender, accessor);
    }

    public static void dispatchInitCalls(EventSetInterface sender, Object accessor, boolean revert) {
        checkInitCalls(sender, accessor, revert);
    }

    /**
     * Calls setTimeOutForDelayed, which has the same effect as the other two scheduling helpers.
     */
    public static void scheduleToolChangedLater(EventSetInterface sender, Object accessor, boolean revert) {
        setTimeOutForDelayed(sender, accessor, revert);
    }

    public static void dispatchImageBroken(EventSetInterface sender, Object accessor, boolean revert) {
        callImageBroken(sender, accessor, revert);
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        // Returns the shared static map, not a copy, so every instance of this accessor sees the
        // same entries.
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
        // Throws ClassCastException if the object is not an AcceptTextButton.
        AcceptTextButton instance = (AcceptTextButton)instance_;
        instance.onToolChanged();
    }

    private static void callImageBroken(EventSetInterface sender, Object instance_, boolean revert) {
        AcceptTextButton instance = (AcceptTextButton)instance_;
        // Reads the current LoadState from the sender each time, and revert plays no part.
        LoadState loadState = sender.getStateModel(LoadState.class);
        instance.onImageBroken(loadState);
    }

    private static void setTimeOutForScheduling(EventSetInterface sender, Object instance_, boolean revert) {
        AcceptTextButton instance = (AcceptTextButton)instance_;
        // The 30 matches triggerDelay on AcceptTextButton.onToolChanged; the sender holds the
        // instance and calls back through onToolChanged.
        sender.setTimeOut(30, instance, onToolChanged);
    }

    private static void setTimeOutForDelayed(EventSetInterface sender, Object instance_, boolean revert) {
        AcceptTextButton instance = (AcceptTextButton)instance_;
        sender.setTimeOut(30, instance, onToolChanged);
    }

    private static void setTimeOutForLater(EventSetInterface sender, Object instance_, boolean revert) {
        AcceptTextButton instance = (AcceptTextButton)instance_;
        sender.setTimeOut(30, instance, onToolChanged);
    }

    private static void checkInitCalls(EventSetInterface sender, Object instance_, boolean revert) {
        AcceptTextButton instance = (AcceptTextButton)instance_;
        // The handlers are posted with runOnMainThread whatever revert says, because both
        // are @MainThread.
        if (sender.hasInitCall("LoadState.SOURCE_INFO") ) {
            ThreadUtils.runOnMainThread(() -> {
                LoadState loadState = sender.getStateModel(LoadState.class);
                instance.onImageBroken(loadState);
            });
        }
        // One post covers any mix of the three menu events, so onToolChanged runs once per init
        // replay.
        if (sender.hasInitCall("UiStateMenu.ENTER_TOOL") || sender.hasInitCall("UiStateMenu.LEAVE_TOOL") || sender.hasInitCall("UiStateMenu.LEAVE_AND_REVERT_TOOL") ) {
            ThreadUtils.runOnMainThread(() -> {
                instance.onToolChanged();
            });
        }
    }
}
