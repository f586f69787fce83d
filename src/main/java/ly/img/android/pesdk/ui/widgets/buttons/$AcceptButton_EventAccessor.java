/*
 * Routes named state events to an AcceptButton through three maps of Call handlers, and only
 * mainThreadCalls gets any entries. The "LoadState.SOURCE_INFO" entry calls onImageBroken at once,
 * passing the LoadState read from the sender. Each of the three UiStateMenu entries asks the
 * sender for a timeout of 30 that ends in onToolChanged through the shared TimeOutDispatcher.
 * initCall and dispatchInitCalls both run checkInitCalls, which replays handlers for the events
 * the sender reports through hasInitCall. The public static schedule and dispatch methods call the
 * same private helpers directly.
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

public class $AcceptButton_EventAccessor implements EventAccessorInterface
{
    /**
     * One callback object, built when the class loads and passed to every setTimeOut call here;
     * this class never reads its constructor argument.
     */
    static final EventSetInterface.TimeOutCallback onToolChanged = new TimeOutDispatcher(14);
    /**
     * Nothing is ever put into this map or into workerThreadCalls, so their getters return empty
     * maps.
     */
    private final static TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private final static TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private final static TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static Call initCall = (sender, accessor, revert) -> {
        checkInitCalls(sender, accessor, revert);
    };

    static {
        // Keys must match the event names in AcceptButton's @OnEvent annotations; the TreeMap
        // keeps them in string order.
        mainThreadCalls.put("LoadState.SOURCE_INFO", (sender, accessor, revert) -> {
            callImageBroken(sender, accessor, revert);
        });
        // The three menu events go to three helpers with identical bodies, so each of them only
        // schedules onToolChanged.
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
     * Unlike the schedule methods, this runs onToolChanged at once on the calling thread, with no
     * timeout and no revert flag.
     */
    public static void dispatchToolChanged(EventSetInterface sender, Object accessor) {
        callToolChanged(sender, accessor);
    }

    public static void scheduleToolChangedDelayed(EventSetInterface sender, Object accessor, boolean revert) {
        setTimeOutForDelayed(sender, accessor, revert);
    }

    public static void dispatchInitCalls(EventSetInterface sender, Object accessor, boolean revert) {
        checkInitCalls(sender, accessor, revert);
    }

    public static void scheduleToolChangedLater(EventSetInterface sender, Object accessor, boolean revert) {
        setTimeOutForLater(sender, accessor, revert);
    }

    /**
     * The revert flag is passed on, but callImageBroken never reads it.
     */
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
        // Returns the static map itself rather than a copy, so every accessor instance shares one
        // table.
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
        // Throws ClassCastException if instance_ is not an AcceptButton.
        AcceptButton instance = (AcceptButton)instance_;
        instance.onToolChanged();
    }

    private static void callImageBroken(EventSetInterface sender, Object instance_, boolean revert) {
        AcceptButton instance = (AcceptButton)instance_;
        // The LoadState is fetched from the sender when the call runs; the event does not carry
        // it.
        LoadState loadState = sender.getStateModel(LoadState.class);
        instance.onImageBroken(loadState);
    }

    private static void setTimeOutForScheduling(EventSetInterface sender, Object instance_, boolean revert) {
        AcceptButton instance = (AcceptButton)instance_;
        // The delay of 30 equals the triggerDelay declared on AcceptButton.onToolChanged, and
        // onToolChanged is the callback the sender gets when the timeout ends.
        sender.setTimeOut(30, instance, onToolChanged);
    }

    private static void setTimeOutForDelayed(EventSetInterface sender, Object instance_, boolean revert) {
        AcceptButton instance = (AcceptButton)instance_;
        sender.setTimeOut(30, instance, onToolChanged);
    }

    private static void setTimeOutForLater(EventSetInterface sender, Object instance_, boolean revert) {
        AcceptButton instance = (AcceptButton)instance_;
        sender.setTimeOut(30, instance, onToolChanged);
    }

    private static void checkInitCalls(EventSetInterface sender, Object instance_, boolean revert) {
        AcceptButton instance = (AcceptButton)instance_;
        // revert is not consulted here. Both handlers are always posted with
        // runOnMainThread because they are marked @MainThread.
        if (sender.hasInitCall("LoadState.SOURCE_INFO") ) {
            ThreadUtils.runOnMainThread(() -> {
                LoadState loadState = sender.getStateModel(LoadState.class);
                instance.onImageBroken(loadState);
            });
        }
        // One check covers all three menu events, so onToolChanged is posted once even when all
        // three are present.
        if (sender.hasInitCall("UiStateMenu.ENTER_TOOL") || sender.hasInitCall("UiStateMenu.LEAVE_TOOL") || sender.hasInitCall("UiStateMenu.LEAVE_AND_REVERT_TOOL") ) {
            ThreadUtils.runOnMainThread(() -> {
                instance.onToolChanged();
            });
        }
    }
}
