/*
 * Receives media load and format events, each tagged with the window index and media period key of
 * the sending dispatcher. EventRunnable calls the started, completed and canceled methods, and
 * DispatchRunnable calls onLoadError with the exception and whether the load was canceled.
 */
package app.media2;

import java.io.IOException;

public interface MediaEventListener {
    void onDownstreamFormatChanged(int windowIndex, MediaPeriodKey mediaPeriodKey, MediaLoadData2 mediaLoadData);

    void onLoadCanceled(int windowIndex, MediaPeriodKey mediaPeriodKey, LoadEventInfo2 loadEventInfo, MediaLoadData2 mediaLoadData);

    void onLoadCompleted(int windowIndex, MediaPeriodKey mediaPeriodKey, LoadEventInfo2 loadEventInfo, MediaLoadData2 mediaLoadData);

    void onLoadError(int windowIndex, MediaPeriodKey mediaPeriodKey, LoadEventInfo2 loadEventInfo, MediaLoadData2 mediaLoadData, IOException error, boolean wasCanceled);

    void onLoadStarted(int windowIndex, MediaPeriodKey mediaPeriodKey, LoadEventInfo2 loadEventInfo, MediaLoadData2 mediaLoadData);

    void onUpstreamDiscarded(int windowIndex, MediaPeriodKey mediaPeriodKey, MediaLoadData2 mediaLoadData);
}
