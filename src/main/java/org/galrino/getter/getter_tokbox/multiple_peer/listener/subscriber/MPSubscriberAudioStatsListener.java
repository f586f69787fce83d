/*
 * Handles OpenTok subscriber audio statistics: it logs the callback, passes the subscriber to the
 * shared SubscriberLogHub logger and, when a stats object is supplied, writes its packet, byte and
 * timestamp fields to logcat.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber;

import android.util.Log;

import com.opentok.android.SubscriberKit;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSubscriberAudioStatsListener implements SubscriberKit.AudioStatsListener {


    @Override
    public void onAudioStats(SubscriberKit subscriberKit, SubscriberKit.SubscriberAudioStats subscriberAudioStats) {
        Log.i("[---multiple_peer---]", "MPSubscriberAudioStatsListener onAudioStats");

        SubscriberLogger log=SubscriberLogHub.LOGGER;
        log.logSubscriber(subscriberKit);

        // A null stats object only skips the field lines; the subscriber has already been logged
        // above.
        if (null!=subscriberAudioStats){
            Log.i("[---multiple_peer---]", "audioPacketsLost: " + subscriberAudioStats.audioPacketsLost);
            Log.i("[---multiple_peer---]", "audioPacketsSent: " + subscriberAudioStats.audioPacketsReceived);
            Log.i("[---multiple_peer---]", "audioBytesSent: " + subscriberAudioStats.audioBytesReceived);
            Log.i("[---multiple_peer---]", "timeStamp: " + subscriberAudioStats.timeStamp);
        }
    }

}
