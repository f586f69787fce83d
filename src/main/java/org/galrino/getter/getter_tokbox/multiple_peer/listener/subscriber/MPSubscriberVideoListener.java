/*
 * Handles the video callbacks of an OpenTok subscriber: data arrival, disable warnings and their
 * lifting, and video being disabled or enabled. Every callback writes a logcat line and passes the
 * subscriber to the shared SubscriberLogHub logger. The disabled and enabled callbacks also pass
 * their string argument to logVideoState.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber;

import android.util.Log;

import com.opentok.android.SubscriberKit;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSubscriberVideoListener implements SubscriberKit.VideoListener {

    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        Log.i("[---multiple_peer---]", "MPSubscriberVideoListener onVideoDataReceived");

        SubscriberLogger log=SubscriberLogHub.LOGGER;
        log.logSubscriber(subscriberKit);
    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {
        Log.i("[---multiple_peer---]", "MPSubscriberVideoListener onVideoDisableWarning");

        SubscriberLogger log=SubscriberLogHub.LOGGER;
        log.logSubscriber(subscriberKit);
    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
        Log.i("[---multiple_peer---]", "MPSubscriberVideoListener onVideoDisableWarningLifted");

        SubscriberLogger log=SubscriberLogHub.LOGGER;
        log.logSubscriber(subscriberKit);
    }

    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
        Log.i("[---multiple_peer---]", "MPSubscriberVideoListener onVideoDisabled");

        SubscriberLogger log=SubscriberLogHub.LOGGER;
        log.logSubscriber(subscriberKit);
        // Subscriber first, then the state string, so the two entries reach the shared logger in
        // that order.
        log.logVideoState(s);
    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
        Log.i("[---multiple_peer---]", "MPSubscriberVideoListener onVideoEnabled");

        SubscriberLogger log=SubscriberLogHub.LOGGER;
        log.logSubscriber(subscriberKit);
        // Same order as the disabled callback: subscriber, then the string argument.
        log.logVideoState(s);

    }
}
