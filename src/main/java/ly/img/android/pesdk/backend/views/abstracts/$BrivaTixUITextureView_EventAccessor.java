/*
 * Maps editor event names to call objects for a texture view and gives static entry points that
 * forward an event to that view's resume handler. All maps and the init call are static, so every
 * accessor instance shares them, and the getters return the live maps rather than copies. The
 * static block registers "EditorShowState.RESUME" as the only synchronous call and sets the init
 * call. The main-thread and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.operator.rox.EventCallDispatcher2;

public class $BrivaTixUITextureView_EventAccessor implements EventAccessorInterface{

    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    /**
     * Static field initializers and static blocks run in source order, so this null is set first
     * and the static block's assignment below is what stays.
     */
    private static Call initCall = null;

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }


    /**
     * The target must be an BrivaTixUITextureView; any other object throws ClassCastException at the
     * cast.
     */
    public static void callEditorResume(EventSetInterface eventSetInterface,
            Object o, boolean revert) {
        BrivaTixUITextureView brivaTixUITextureView = (BrivaTixUITextureView) o;
        brivaTixUITextureView.onEditorResume();
    }

    /**
     * The cast runs before the init check, so a target of the wrong type throws even when no
     * "EditorShowState.RESUME" init call is present.
     */
    public static void callEditorResumeIfInit(EventSetInterface eventSetInterface,
            Object o, boolean revert) {
        BrivaTixUITextureView brivaTixUITextureView = (BrivaTixUITextureView) o;
        // Forwards only when the event set holds an init call under exactly this key string.
        if (eventSetInterface.hasInitCall("EditorShowState.RESUME")) {
        brivaTixUITextureView.onEditorResume();
        }
    }

    static {
        synchronyCalls.put(
        "EditorShowState.RESUME",
        new EventCallDispatcher2(21));
        initCall = new EventCallDispatcher2(22);
    }
}
