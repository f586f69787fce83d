/*
 * Receives subscriber connect, disconnect and error events. It holds no controller or callback,
 * and each handler returns without acting, so subscriber errors go nowhere.
 */
package org.galrino.getter.getter_tokbox.listener;

import com.opentok.android.OpentokError;
import com.opentok.android.SubscriberKit;

/**
 * Event listener for subscriber events
 */
public final class GetterTokboxSubscriberListener implements SubscriberKit.SubscriberListener {

    @Override
    public void onConnected(SubscriberKit subscriberKit) {

    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {

    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {

    }
}
