/*
 * Logs publisher RTC stats as they arrive. Each array element becomes one line holding its
 * connection id and the JSON array of reports exactly as the SDK supplies it.
 */
package org.galrino.getter.getter_tokbox.listener;

import android.util.Log;

import com.opentok.android.PublisherKit;

/**
 * Event listener for publisher RTC stats
 */
public final class GetterTokboxPublisherRtcStatsReportListener implements PublisherKit.PublisherRtcStatsReportListener {

    @Override
    public void onRtcStatsReport(PublisherKit publisher, PublisherKit.PublisherRtcStats[] stats) {

        // A null array produces no output.
        if (stats != null) {
            for (PublisherKit.PublisherRtcStats rtcStat : stats) {
                Log.i(">>>>>getter_tokbox", "onRtcStats report: " +
                        "connectionId: " + rtcStat.connectionId +
                        ", jsonArrayOfReports: " + rtcStat.jsonArrayOfReports);
            }
        }
    }
}
