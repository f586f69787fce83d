/*
 * Receives subscriber audio statistics as a single object per call rather than an array; the
 * handler takes no action on them.
 */
package org.galrino.getter.getter_tokbox.listener;

import com.opentok.android.SubscriberKit;

/**
 * Event listener for subscriber audio stats
 */
public final class GetterTokboxSubscriberAudioStatsListener implements SubscriberKit.AudioStatsListener {

    @Override
    public void onAudioStats(SubscriberKit subscriberKit, SubscriberKit.SubscriberAudioStats audioStats) {

    }
}
