/*
 * Logs each video statistics callback of an OpenTok subscriber and passes the subscriber to the
 * shared SubscriberLogHub logger.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber;

import android.util.Log;

import com.opentok.android.SubscriberKit;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSubscriberVideoStatsListener implements SubscriberKit.VideoStatsListener{

    public MPSubscriberVideoStatsListener() {
    }

    @Override
    public void onVideoStats(SubscriberKit subscriberKit, SubscriberKit.SubscriberVideoStats subscriberVideoStats) {
        Log.i("[---multiple_peer---]", "MPSubscriberVideoStatsListener onVideoStats");
        SubscriberLogger  log=SubscriberLogHub.LOGGER;
        // The stats object itself is never read, so a null value has no effect here.
        log.logSubscriber(subscriberKit);
    }

}
