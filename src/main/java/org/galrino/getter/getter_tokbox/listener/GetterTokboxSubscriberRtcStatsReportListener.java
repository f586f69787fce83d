/*
 * Receives subscriber RTC stats as a single JSON array string rather than a typed array; the
 * handler does nothing with it.
 */
package org.galrino.getter.getter_tokbox.listener;

import com.opentok.android.SubscriberKit;

/**
 * Event listener for subscriber rtc stats
 */
public final class GetterTokboxSubscriberRtcStatsReportListener implements SubscriberKit.SubscriberRtcStatsReportListener {

    @Override
    public void onRtcStatsReport(SubscriberKit subscriberKit, String rtcStatsReportJSONArray) {

    }
}
