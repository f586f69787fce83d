/*
 * Handles periodic publisher video statistics by logging them. Each entry in the stats array
 * becomes one info line with the connection and subscriber ids, packets lost, packets sent, bytes
 * sent, timestamp and start time.
 */
package org.galrino.getter.getter_tokbox.listener;

import android.util.Log;

import com.opentok.android.PublisherKit;

/**
 * Event listener for publisher video stats
 */
public final class GetterTokboxPublisherVideoStatsListener implements PublisherKit.VideoStatsListener {

    @Override
    public void onVideoStats(PublisherKit publisher, PublisherKit.PublisherVideoStats[] stats) {

        // A null array logs nothing, and an empty array loops zero times.
        if (stats != null) {
            // One line per element, so a report with two entries writes two lines.
            for (PublisherKit.PublisherVideoStats videoStat : stats) {
                Log.i(">>>>>getter_tokbox",
                        "onVideo stat: connectionId:" + videoStat.connectionId +
                                ",subscriberId:" + videoStat.subscriberId +
                                ",videoPacketsLost:" + videoStat.videoPacketsLost +
                                ",videoPacketsSent:" + videoStat.videoPacketsSent +
                                ",videoBytesSent:" + videoStat.videoBytesSent +
                                ",timeStamp:" + videoStat.timeStamp +
                                ",startTime:" + videoStat.startTime);
            }
        }
    }
}
