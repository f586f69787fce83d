/*
 * Logs each audio-level update from an OpenTok subscriber to logcat, then hands the subscriber to
 * the shared SubscriberLogHub logger.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber;

import android.util.Log;

import com.opentok.android.SubscriberKit;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSubscriberAudioLevelListener implements SubscriberKit.AudioLevelListener{

    @Override
    public void onAudioLevelUpdated(SubscriberKit subscriberKit, float v) {
        // Scaled by a million, so a level of 0.0005 prints as about 500.
        Log.i("[---multiple_peer---]", "MPSubscriberAudioLevelListener onAudioLevelUpdated audioLevel: " + v * 1000000);

        SubscriberLogger log=SubscriberLogHub.LOGGER;
        log.logSubscriber(subscriberKit);
    }
}
