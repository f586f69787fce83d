/*
 * Listens for forced-mute events on the publisher. Its only action is a log entry showing the
 * publisher's publish-audio setting at the moment of the event.
 */
package org.galrino.getter.getter_tokbox.listener;

import android.util.Log;

import com.opentok.android.PublisherKit;

import callback.GetterTokboxCallback;

import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController;

/**
 * Event listener for publisher mute events
 */
public final class GetterTokboxPublisherMuteListener implements PublisherKit.MuteListener {
    public final GetterTokboxViewController controller;

    public final GetterTokboxCallback muteCallback;

    public GetterTokboxPublisherMuteListener(GetterTokboxViewController controller, GetterTokboxCallback muteCallback) {
        this.controller = controller;
        this.muteCallback = muteCallback;
    }

    @Override
    public void onMuteForced(PublisherKit publisherKit) {
        // A null publisher logs the literal null instead of a boolean, which avoids dereferencing
        // it.
        Log.i(">>>>>getter_tokbox", "onMuteForced: " + (publisherKit != null ? publisherKit.getPublishAudio() : null));
    }
}
