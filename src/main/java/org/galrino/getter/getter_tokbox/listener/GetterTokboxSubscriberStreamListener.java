/*
 * Receives subscriber stream disconnect and reconnect events. Both handlers are empty, so no
 * connection state changes in response.
 */
package org.galrino.getter.getter_tokbox.listener;

import com.opentok.android.SubscriberKit;

/**
 * Event listener for subscriber stream events
 */
public final class GetterTokboxSubscriberStreamListener implements SubscriberKit.StreamListener {

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {

    }

    @Override
    public void onReconnected(SubscriberKit subscriberKit) {

    }
}
