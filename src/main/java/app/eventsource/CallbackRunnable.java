package app.eventsource;

import app.util.SseLambda;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final EventSourceManager manager;

    public CallbackRunnable(EventSourceManager eventSourceManager, int kind) {
        this.kind = kind;
        this.manager = eventSourceManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // kind 0 reports Boolean.FALSE through onResult, and any other value fires onClosed.
        // Callbacks are read when run() executes, and a null callback is skipped.
        switch (this.kind) {
            case 0: {
                EventForwarder onResult = this.manager.onResult;
                if (onResult != null) {
                    onResult.invoke(Boolean.FALSE);
                }
                return;
            }
            default: {
                SseLambda onClosed = this.manager.onClosed;
                if (onClosed != null) {
                    onClosed.invoke();
                }
                return;
            }
        }
    }
}
