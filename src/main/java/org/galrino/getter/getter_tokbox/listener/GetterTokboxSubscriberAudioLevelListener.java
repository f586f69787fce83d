/*
 * Receives subscriber audio-level updates from the OpenTok SDK; the handler takes no action, so
 * the levels are discarded.
 */
package org.galrino.getter.getter_tokbox.listener;

import com.opentok.android.SubscriberKit;

/**
 * Event listener for subscriber audio levels
 */
public final class GetterTokboxSubscriberAudioLevelListener implements SubscriberKit.AudioLevelListener {

    @Override
    public void onAudioLevelUpdated(SubscriberKit subscriberKit, float audioLevel) {

    }
}
