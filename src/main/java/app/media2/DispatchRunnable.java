/*
 * Runs one of three deferred calls, chosen by eventType, with each field cast to the type that
 * branch expects. Type 0 reports a load error to a MediaEventListener, adding the dispatcher's
 * window index and period key. Type 1 passes a surface edge, camera, config and timebase to
 * VideoCapture. Any other value forwards a load error through the media3 event dispatcher.
 */
package app.media2;

import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.Timebase;
import androidx.camera.core.processing.SurfaceEdge;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.impl.VideoCaptureConfig;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import java.io.IOException;
import java.io.Serializable;

// The fields are shared by three tasks: a load error, a camera surface setup and a library load error event.
public final class DispatchRunnable implements Runnable {
    /**
     * For load errors this is the wasCanceled flag; for type 1 it is the final boolean handed to
     * VideoCapture.
     */
    public final boolean cancelled;
    public final int eventType;
    /**
     * Holds an IOException for load errors but a Timebase for type 1; both are Serializable, so
     * one field can carry either.
     */
    public final Serializable error;
    public final Object listener;
    public final Object loadEventInfo;
    public final Object mediaLoadData;
    public final Object dispatcher;

    public DispatchRunnable(Object dispatcher, Object listener, Object loadEventInfo, Object mediaLoadData, Serializable error, boolean cancelled, int eventType) {
        this.eventType = eventType;
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
        this.error = error;
        this.cancelled = cancelled;
    }

    @Override
    public final void run() {
        switch (this.eventType) {
            case 0: {
                // Each cast must match the eventType the runnable was built with; a mismatched
                // pairing throws ClassCastException only when run executes.
                MediaEventDispatcher dispatcher = (MediaEventDispatcher) this.dispatcher;
                int windowIndex = dispatcher.windowIndex;
                Object listener = this.listener;
                LoadEventInfo2 loadEventInfo = (LoadEventInfo2) this.loadEventInfo;
                MediaLoadData2 mediaLoadData = (MediaLoadData2) this.mediaLoadData;
                IOException error = (IOException) this.error;
                boolean cancelled = this.cancelled;
                ((MediaEventListener) listener).onLoadError(windowIndex, dispatcher.mediaPeriodKey, loadEventInfo, mediaLoadData, error, cancelled);
                break;
            }
            case 1: {
                SurfaceEdge surfaceEdge = (SurfaceEdge) this.listener;
                CameraInternal camera = (CameraInternal) this.loadEventInfo;
                VideoCaptureConfig config = (VideoCaptureConfig) this.mediaLoadData;
                VideoCapture.a((VideoCapture) this.dispatcher, surfaceEdge, camera, config, (Timebase) this.error, this.cancelled);
                break;
            }
            // Every eventType other than 0 and 1 lands here, including negative values.
            default: {
                LoadEventInfo loadEventInfo = (LoadEventInfo) this.loadEventInfo;
                MediaLoadData mediaLoadData = (MediaLoadData) this.mediaLoadData;
                MediaSourceEventListener.EventDispatcher.f((MediaSourceEventListener.EventDispatcher) this.dispatcher, (MediaSourceEventListener) this.listener, loadEventInfo, mediaLoadData, (IOException) this.error, this.cancelled);
            }
        }
    }
}
