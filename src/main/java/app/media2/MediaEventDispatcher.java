/*
 * Sends media load events to every registered listener, each through that listener's own handler.
 * The entry points build a MediaLoadData2 from raw fields, converting start and end times with
 * adjustMediaTimeUs. They then loop over the listener list, wrap the data in a runnable
 * (EventRunnable, DispatchRunnable, SwitchRunnable or DispatchTask) and post it with
 * Util2.postToHandler. The window index, period key and time offset are fixed at construction, and
 * the posted runnables read them from this dispatcher.
 */
package app.media2;

import app.dispatch.SwitchRunnable;
import app.dispatch2.DispatchTask;
import app.player.Format2;
import app.util.Util2;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaEventDispatcher {
    /**
     * Each loop casts the list to ListenerHolder entries, so any other element type fails with
     * ClassCastException during iteration. Being copy-on-write, each loop walks a snapshot that is
     * unaffected by listeners added or removed during dispatch.
     */
    public final CopyOnWriteArrayList listeners;
    public final MediaPeriodKey mediaPeriodKey;
    /**
     * Added to the result of Util2.microsToMillis inside adjustMediaTimeUs.
     */
    public final long mediaTimeOffsetUs;
    public final int windowIndex;

    /**
     * Defaults are an empty listener list, window 0, a null period key and zero offset; with this
     * null key, dispatchDownstreamFormatChanged throws.
     */
    public MediaEventDispatcher() {
        this(new CopyOnWriteArrayList(), 0, null, 0L);
    }

    /**
     * Compares the converted value, not the input, against -9223372036854775807 (Long.MIN_VALUE +
     * 1) and returns that value unchanged. Otherwise the offset is added, so an offset of 1000 and
     * a converted 5000 give 6000.
     */
    public final long adjustMediaTimeUs(long mediaTimeUs) {
        long mediaTimeMs = Util2.microsToMillis(mediaTimeUs);
        long adjusted;
        if (mediaTimeMs == -9223372036854775807L) {
            adjusted = mediaTimeMs;
        } else {
            adjusted = this.mediaTimeOffsetUs + mediaTimeMs;
        }

        return adjusted;
    }

    public final void dispatchUpstreamDiscarded(int trackType, Format2 format, int selectionReason, Object selectionData, long mediaTimeUs) {
        // Upstream discards use data type 1 and pass -9223372036854775807 directly as the end
        // time, skipping adjustMediaTimeUs.
        this.dispatchEvent(new MediaLoadData2(1, trackType, format, selectionReason, selectionData, this.adjustMediaTimeUs(mediaTimeUs), -9223372036854775807L));
    }

    public final void dispatchEvent(MediaLoadData2 mediaLoadData) {
        for (ListenerHolder holder : (CopyOnWriteArrayList<ListenerHolder>) this.listeners) {
            Object listener = holder.listener;
            // Selector 1 is passed to SwitchRunnable along with the shared load data.
            SwitchRunnable runnable = new SwitchRunnable(this, listener, 1, mediaLoadData);
            Util2.postToHandler(holder.handler, runnable);
        }
    }

    public final void loadCompleted(LoadEventInfo2 loadEventInfo, int dataType, int trackType, Format2 format, int selectionReason, Object selectionData, long mediaStartTimeUs, long mediaEndTimeUs) {
        this.dispatchLoadCompleted(loadEventInfo, new MediaLoadData2(dataType, trackType, format, selectionReason, selectionData, this.adjustMediaTimeUs(mediaStartTimeUs), this.adjustMediaTimeUs(mediaEndTimeUs)));
    }

    public final void dispatchLoadCompleted(LoadEventInfo2 loadEventInfo, MediaLoadData2 mediaLoadData) {
        for (ListenerHolder holder : (CopyOnWriteArrayList<ListenerHolder>) this.listeners) {
            Object listener = holder.listener;
            EventRunnable runnable = new EventRunnable(this, (MediaEventListener) listener, loadEventInfo, mediaLoadData, 1);
            Util2.postToHandler(holder.handler, runnable);
        }
    }

    public final void loadStarted(LoadEventInfo2 loadEventInfo, int dataType) {
        // Uses track type -1, a null format, reason 0 and null selection data, and sets both times
        // to -9223372036854775807 before they go through adjustMediaTimeUs.
        this.dispatchLoadStarted(loadEventInfo, dataType, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
    }

    public final void dispatchLoadStarted(LoadEventInfo2 loadEventInfo, int dataType, int trackType, Format2 format, int selectionReason, Object selectionData, long mediaStartTimeUs, long mediaEndTimeUs) {
        this.dispatchLoadStartedEvent(loadEventInfo, new MediaLoadData2(dataType, trackType, format, selectionReason, selectionData, this.adjustMediaTimeUs(mediaStartTimeUs), this.adjustMediaTimeUs(mediaEndTimeUs)));
    }

    public final void dispatchLoadStartedEvent(LoadEventInfo2 loadEventInfo, MediaLoadData2 mediaLoadData) {
        for (ListenerHolder holder : (CopyOnWriteArrayList<ListenerHolder>) this.listeners) {
            Object listener = holder.listener;
            EventRunnable runnable = new EventRunnable(this, (MediaEventListener) listener, loadEventInfo, mediaLoadData, 0);
            Util2.postToHandler(holder.handler, runnable);
        }
    }

    public final void dispatchLoadError(LoadEventInfo2 loadEventInfo, int dataType, int trackType, Format2 format, int selectionReason, Object selectionData, long mediaStartTimeUs, long mediaEndTimeUs, IOException error, boolean wasCanceled) {
        this.dispatchLoadErrorEvent(loadEventInfo, new MediaLoadData2(dataType, trackType, format, selectionReason, selectionData, this.adjustMediaTimeUs(mediaStartTimeUs), this.adjustMediaTimeUs(mediaEndTimeUs)), error, wasCanceled);
    }

    public final void loadError(LoadEventInfo2 loadEventInfo, int dataType, IOException error, boolean wasCanceled) {
        // Uses the same placeholder track fields and times as loadStarted, plus the error and
        // cancel flag.
        this.dispatchLoadError(loadEventInfo, dataType, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L, error, wasCanceled);
    }

    public final void dispatchLoadErrorEvent(LoadEventInfo2 loadEventInfo, MediaLoadData2 mediaLoadData, IOException error, boolean wasCanceled) {
        for (ListenerHolder holder : (CopyOnWriteArrayList<ListenerHolder>) this.listeners) {
            Object listener = holder.listener;
            // Type 0 selects DispatchRunnable's listener branch; the listener stays uncast here
            // and is cast inside run.
            DispatchRunnable runnable = new DispatchRunnable(this, listener, loadEventInfo, mediaLoadData, error, wasCanceled, 0);
            Util2.postToHandler(holder.handler, runnable);
        }
    }

    public final void loadCanceled(LoadEventInfo2 loadEventInfo, int dataType, int trackType, Format2 format, int selectionReason, Object selectionData, long mediaStartTimeUs, long mediaEndTimeUs) {
        this.dispatchLoadCanceledEvent(loadEventInfo, new MediaLoadData2(dataType, trackType, format, selectionReason, selectionData, this.adjustMediaTimeUs(mediaStartTimeUs), this.adjustMediaTimeUs(mediaEndTimeUs)));
    }

    public final void dispatchLoadCanceledEvent(LoadEventInfo2 loadEventInfo, MediaLoadData2 mediaLoadData) {
        for (ListenerHolder holder : (CopyOnWriteArrayList<ListenerHolder>) this.listeners) {
            Object listener = holder.listener;
            // Type 2 reaches EventRunnable's default branch, which calls onLoadCanceled.
            EventRunnable runnable = new EventRunnable(this, (MediaEventListener) listener, loadEventInfo, mediaLoadData, 2);
            Util2.postToHandler(holder.handler, runnable);
        }
    }

    public final void dispatchDownstreamFormatChanged(MediaLoadData2 mediaLoadData) {
        MediaPeriodKey mediaPeriodKey = this.mediaPeriodKey;
        // Fails fast when no media period key is set.
        mediaPeriodKey.getClass();
        for (ListenerHolder holder : (CopyOnWriteArrayList<ListenerHolder>) this.listeners) {
            Object listener = holder.listener;
            DispatchTask task = new DispatchTask(this, (MediaEventListener) listener, mediaPeriodKey, mediaLoadData);
            Util2.postToHandler(holder.handler, task);
        }
    }

    /**
     * Keeps the given list itself, not a copy, so dispatchers built on the same list share its
     * listeners.
     */
    public MediaEventDispatcher(CopyOnWriteArrayList listeners, int windowIndex, MediaPeriodKey mediaPeriodKey, long mediaTimeOffsetUs) {
        this.listeners = listeners;
        this.windowIndex = windowIndex;
        this.mediaPeriodKey = mediaPeriodKey;
        this.mediaTimeOffsetUs = mediaTimeOffsetUs;
    }
}
