/*
 * Logs each audio level update from the publisher to logcat and passes the publisher to the shared
 * SubscriberLogHub logger.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.publisher;

import android.util.Log;

import com.opentok.android.PublisherKit;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPPublisherAudioLevelListener implements PublisherKit.AudioLevelListener {
    @Override
    public void onAudioLevelUpdated(PublisherKit publisherKit, float audioLevel) {
        // The level is multiplied by 1000000 only for display, so 0.0005 is logged as 500.0.
        Log.i("[---multiple_peer---]", "MPPublisherAudioLevelListener onAudioLevelUpdated audioLevel: " + (audioLevel * 1000000));
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logPublisherKit(publisherKit);
    }
}
