/*
 * Receives subscriber video statistics as one object per call. The class has no fields, and its
 * handler leaves the statistics unused.
 */
package org.galrino.getter.getter_tokbox.listener;

import com.opentok.android.SubscriberKit;

/**
 * Event listener for subscriber video stats
 */
public final class GetterTokboxSubscriberVideoStatsListener implements SubscriberKit.VideoStatsListener {

    @Override
    public void onVideoStats(SubscriberKit subscriberKit, SubscriberKit.SubscriberVideoStats videoStats) {

    }
}
