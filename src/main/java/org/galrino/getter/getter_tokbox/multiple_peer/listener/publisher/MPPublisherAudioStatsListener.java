/*
 * Logs each audio statistics report for the publisher. The publisher goes to the shared
 * SubscriberLogHub logger first, then each entry of the stats array is written to logcat one field
 * at a time under the same tag.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.publisher;

import android.util.Log;

import com.opentok.android.PublisherKit;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPPublisherAudioStatsListener implements PublisherKit.AudioStatsListener {

    @Override
    public void onAudioStats(PublisherKit publisherKit, PublisherKit.PublisherAudioStats[] publisherAudioStats) {
        Log.i("[---multiple_peer---]", "MPPublisherAudioStatsListener onAudioStats");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logPublisherKit(publisherKit);
        // When the array is null, only the publisher has been logged and the per-entry lines are
        // skipped.
        if (publisherAudioStats != null) {
            for (int i = 0; i < publisherAudioStats.length; i++) {
                PublisherKit.PublisherAudioStats stats =
                        publisherAudioStats[i];
                // All entries share one tag, so this index ties the seven lines after it to one
                // array entry.
                Log.i("[---multiple_peer---]", "index: " + i);
                Log.i("[---multiple_peer---]", "connectionId: " + stats.connectionId);
                Log.i("[---multiple_peer---]", "subscriberId: " + stats.subscriberId);
                Log.i("[---multiple_peer---]", "audioPacketsLost: " + stats.audioPacketsLost);
                Log.i("[---multiple_peer---]", "audioPacketsSent: " + stats.audioPacketsSent);
                Log.i("[---multiple_peer---]", "audioBytesSent: " + stats.audioBytesSent);
                Log.i("[---multiple_peer---]", "timeStamp: " + stats.timeStamp);
                Log.i("[---multiple_peer---]", "startTime: " + stats.startTime);
            }
        }

    }
}
