/*
 * Logs when the publisher's audio is forced to mute by passing the publisher to the shared
 * SubscriberLogHub logger; no state changes.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.publisher;

import android.util.Log;

import com.opentok.android.PublisherKit;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPPublisherMuteListener implements PublisherKit.MuteListener {

    @Override
    public void onMuteForced(PublisherKit publisherKit) {
        Log.i("[---multiple_peer---]", "MPPublisherMuteListener onMuteForced...");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logPublisherKit(publisherKit);
    }
}
