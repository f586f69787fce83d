/*
 * Takes audio-level updates from the OpenTok publisher and hands each level to an optional
 * AudioLevelCallback. It then writes the level to the info log.
 */
package org.galrino.getter.getter_tokbox.listener;

import android.util.Log;

import com.opentok.android.PublisherKit;

import callback.AudioLevelCallback;

import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController;

/**
 * Event listener for publisher audio levels
 */
public final class GetterTokboxPublisherAudioLevelListener implements PublisherKit.AudioLevelListener {
    public final GetterTokboxViewController controller;

    /**
     * May be null; onAudioLevelUpdated checks it before each call.
     */
    public final AudioLevelCallback audioLevelCallback;

    public GetterTokboxPublisherAudioLevelListener(GetterTokboxViewController controller, AudioLevelCallback audioLevelCallback) {
        this.controller = controller;
        this.audioLevelCallback = audioLevelCallback;
    }

    @Override
    public void onAudioLevelUpdated(PublisherKit publisher, float audioLevel) {
        if (audioLevelCallback != null) {
            // The callback runs before logging, so it receives each level as it arrives.
            audioLevelCallback.onAudioLevel(audioLevel);
        }

        // Every update is logged, whether or not a callback was given. The tag is shared by the
        // other listeners in this package.
        Log.i(">>>>>getter_tokbox", "onAudioLevelUpdated: audioLevel: " + audioLevel);
    }
}
