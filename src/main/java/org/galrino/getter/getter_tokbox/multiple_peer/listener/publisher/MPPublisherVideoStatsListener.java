/*
 * Logs each video statistics report for the publisher. The publisher goes to the shared
 * SubscriberLogHub logger, then every array entry's loss, packet, byte and timing fields are
 * written to logcat one line at a time.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.publisher;

import android.util.Log;

import com.opentok.android.PublisherKit;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPPublisherVideoStatsListener implements PublisherKit.VideoStatsListener {
    @Override
    public void onVideoStats(PublisherKit publisherKit, PublisherKit.PublisherVideoStats[] publisherVideoStats) {
        Log.i("[---multiple_peer---]", "MPPublisherVideoStatsListener onVideoStats");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logPublisherKit(publisherKit);
        // A null array means only the publisher entry is written and the loop is skipped.
        if (publisherVideoStats != null) {
            for (int i = 0; i < publisherVideoStats.length; i++) {
                PublisherKit.PublisherVideoStats stats =
                        publisherVideoStats[i];
                // Entries share one tag, so this index marks which entry the seven lines after it
                // belong to.
                Log.i("[---multiple_peer---]", "index: " + i);
                Log.i("[---multiple_peer---]", "connectionId: " + stats.connectionId);
                Log.i("[---multiple_peer---]", "subscriberId: " + stats.subscriberId);
                Log.i("[---multiple_peer---]", "videoPacketsLost: " + stats.videoPacketsLost);
                Log.i("[---multiple_peer---]", "videoPacketsSent: " + stats.videoPacketsSent);
                Log.i("[---multiple_peer---]", "videoBytesSent: " + stats.videoBytesSent);
                Log.i("[---multiple_peer---]", "timeStamp: " + stats.timeStamp);
                Log.i("[---multiple_peer---]", "startTime: " + stats.startTime);
            }
        }
    }
}
