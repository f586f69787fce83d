/*
 * Logs the stream disconnect and reconnect callbacks of an OpenTok subscriber, each writing a
 * logcat line and passing the subscriber to the shared SubscriberLogHub logger.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber;

import android.util.Log;

import com.opentok.android.SubscriberKit;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSubscriberStreamListener implements SubscriberKit.StreamListener{

    /**
     * Holds no state, so one instance can be attached to any number of subscribers.
     */
    public MPSubscriberStreamListener() {
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Log.i("[---multiple_peer---]", "MPSubscriberStreamListener onDisconnected");

        SubscriberLogger log=SubscriberLogHub.LOGGER;
        log.logSubscriber(subscriberKit);
    }

    @Override
    public void onReconnected(SubscriberKit subscriberKit) {
        Log.i("[---multiple_peer---]", "MPSubscriberStreamListener onReconnected");

        SubscriberLogger log=SubscriberLogHub.LOGGER;
        log.logSubscriber(subscriberKit);
    }

}
