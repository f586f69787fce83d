/*
 * Receives the three lifecycle callbacks of an OpenTok subscriber (connect, disconnect and error),
 * and for each one writes a logcat line and passes the subscriber to the shared SubscriberLogHub
 * logger.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber;

import android.util.Log;

import com.opentok.android.OpentokError;
import com.opentok.android.SubscriberKit;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSubscriberListener implements SubscriberKit.SubscriberListener {

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        Log.i("[---multiple_peer---]", "MPSubscriberListener onConnected");

        SubscriberLogger log=SubscriberLogHub.LOGGER;
        log.logSubscriber(subscriberKit);
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Log.i("[---multiple_peer---]", "MPSubscriberListener onDisconnected");

        SubscriberLogger log=SubscriberLogHub.LOGGER;
        log.logSubscriber(subscriberKit);
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        // Only this callback in the listener logs at error level.
        Log.e("[---multiple_peer---]", "MPSubscriberListener onError");

        SubscriberLogger log=SubscriberLogHub.LOGGER;
        log.logSubscriber(subscriberKit);
        // The error goes to the logger after the subscriber, so the subscriber's entry comes first
        // in the shared log.
        log.logError(opentokError);
    }

}
