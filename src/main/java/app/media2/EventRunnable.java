/*
 * Delivers one load event to a single MediaEventListener, tagged with the dispatcher's window
 * index and media period key. MediaEventDispatcher creates one instance per registered listener
 * and posts it to that listener's handler. Its started, completed and canceled paths pass 0, 1 and
 * 2 respectively.
 */
package app.media2;

public final class EventRunnable implements Runnable {
    public final MediaEventDispatcher dispatcher;
    public final int eventType;
    /**
     * Stored as Object even though the constructor only accepts a MediaEventListener, so every
     * branch casts it back.
     */
    public final Object listener;
    public final LoadEventInfo2 loadEventInfo;
    public final MediaLoadData2 mediaLoadData;

    public EventRunnable(MediaEventDispatcher dispatcher, MediaEventListener listener, LoadEventInfo2 loadEventInfo, MediaLoadData2 mediaLoadData, int eventType) {
        this.eventType = eventType;
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
    }

    @Override
    public final void run() {
        // 0: load started, 1: load completed, otherwise load canceled.
        switch (this.eventType) {
            case 0: {
                MediaEventDispatcher dispatcher = this.dispatcher;
                int windowIndex = dispatcher.windowIndex;
                Object listener = this.listener;
                LoadEventInfo2 loadEventInfo = this.loadEventInfo;
                MediaLoadData2 mediaLoadData = this.mediaLoadData;
                ((MediaEventListener) listener).onLoadStarted(windowIndex, dispatcher.mediaPeriodKey, loadEventInfo, mediaLoadData);
                break;
            }
            case 1: {
                MediaEventDispatcher dispatcher = this.dispatcher;
                int windowIndex = dispatcher.windowIndex;
                Object listener = this.listener;
                LoadEventInfo2 loadEventInfo = this.loadEventInfo;
                MediaLoadData2 mediaLoadData = this.mediaLoadData;
                ((MediaEventListener) listener).onLoadCompleted(windowIndex, dispatcher.mediaPeriodKey, loadEventInfo, mediaLoadData);
                break;
            }
            // Any value besides 0 and 1 is delivered as a cancel, so an unexpected type is
            // reported as canceled rather than rejected.
            default: {
                MediaEventDispatcher dispatcher = this.dispatcher;
                int windowIndex = dispatcher.windowIndex;
                Object listener = this.listener;
                LoadEventInfo2 loadEventInfo = this.loadEventInfo;
                MediaLoadData2 mediaLoadData = this.mediaLoadData;
                ((MediaEventListener) listener).onLoadCanceled(windowIndex, dispatcher.mediaPeriodKey, loadEventInfo, mediaLoadData);
            }
        }
    }
}
