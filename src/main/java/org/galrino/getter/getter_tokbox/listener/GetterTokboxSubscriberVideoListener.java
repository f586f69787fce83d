/*
 * Receives subscriber video events: video data arriving, disable warnings being raised and lifted,
 * and video being disabled or enabled with a reason string. Every handler is empty, so these
 * events neither update state nor reach any callback.
 */
package org.galrino.getter.getter_tokbox.listener;

import com.opentok.android.SubscriberKit;

/**
 * Event listener for subscriber video events
 */
public final class GetterTokboxSubscriberVideoListener implements SubscriberKit.VideoListener {

    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {

    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {

    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {

    }

    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String reason) {

    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String reason) {

    }
}
