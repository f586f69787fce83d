/*
 * Forwards each RTC statistics report of an OpenTok subscriber to the shared SubscriberLogHub
 * logger, logging the subscriber first and then the report string.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber;

import android.util.Log;

import com.opentok.android.SubscriberKit;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSubscriberRtcStatsReportListener implements SubscriberKit.SubscriberRtcStatsReportListener{

    @Override
    public void onRtcStatsReport(SubscriberKit subscriberKit, String s) {
        Log.i("[---multiple_peer---]", "MPSubscriberRtcStatsReportListener onRtcStatsReport");

        SubscriberLogger ptzSubLog=SubscriberLogHub.LOGGER;
        ptzSubLog.logSubscriber(subscriberKit);
        // The report text is passed on as received; no parsing happens here.
        ptzSubLog.logRtcStats(s);
    }

}
