/*
 * Logs the raw RTC statistics reports for the publisher. After the publisher is logged, each
 * entry's index and connection id go to logcat, and that entry's JSON report array goes to the
 * shared logger's logRtcReport.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.publisher;

import android.util.Log;

import com.opentok.android.PublisherKit;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPPublisherRtcStatsReportListener implements PublisherKit.PublisherRtcStatsReportListener {

    @Override
    public void onRtcStatsReport(PublisherKit publisherKit, PublisherKit.PublisherRtcStats[] publisherRtcStats) {
        Log.i("[---multiple_peer---]", "MPPublisherRtcStatsReportListener onRtcStatsReport");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logPublisherKit(publisherKit);
        // When the array is null, only the publisher is logged.
        if (publisherRtcStats != null) {
            for (int i = 0; i < publisherRtcStats.length; i++) {
                PublisherKit.PublisherRtcStats rtcStats = publisherRtcStats[i];
                Log.i("[---multiple_peer---]", "index: " + i);
                Log.i("[---multiple_peer---]", "connectionId: " + rtcStats.connectionId);
                logger.logRtcReport(rtcStats.jsonArrayOfReports);
            }
        }
    }
}
