package app.eventsource;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final EventSourceManager manager;

    public CallbackRunnable(EventSourceManager eventSourceManager, int kind) {
        this.kind = kind;
        this.manager = eventSourceManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // kind 0 reports Boolean.FALSE through onClosed, and any other value fires onOpen.
        // Callbacks are read when run() executes, and a null callback is skipped.
        switch (this.kind) {
            case 0: {
                EventForwarder onClosed = EventSourceManager.onClosed;
                if (onClosed != null) {
                    onClosed.invoke(Boolean.FALSE);
                }
                return;
            }
            default: {
                Function0<Unit> onOpen = EventSourceManager.onOpen;
                if (onOpen != null) {
                    onOpen.invoke();
                }
                return;
            }
        }
    }
}
