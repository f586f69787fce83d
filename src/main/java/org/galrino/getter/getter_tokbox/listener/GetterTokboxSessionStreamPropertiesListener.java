/*
 * Registers for stream property changes on the session: audio and video toggles, video dimensions
 * and video type. It keeps a controller and an optional callback, but each of the four handlers
 * returns at once, so these events change no state and reach no callback.
 */
package org.galrino.getter.getter_tokbox.listener;

import com.opentok.android.Session;
import com.opentok.android.Stream;

import callback.GetterTokboxCallback;

import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController;

/**
 * Event listener for session stream properties events
 */
public final class GetterTokboxSessionStreamPropertiesListener implements Session.StreamPropertiesListener {
    /**
     * The controller supplied at construction; no handler below reads it.
     */
    public final GetterTokboxViewController controller;

    public final GetterTokboxCallback streamPropertiesCallback;

    public GetterTokboxSessionStreamPropertiesListener(GetterTokboxViewController controller, GetterTokboxCallback streamPropertiesCallback) {
        this.controller = controller;
        this.streamPropertiesCallback = streamPropertiesCallback;
    }

    @Override
    public void onStreamHasAudioChanged(Session session, Stream stream, boolean hasAudio) {

    }

    @Override
    public void onStreamHasVideoChanged(Session session, Stream stream, boolean hasVideo) {

    }

    @Override
    public void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height) {

    }

    @Override
    public void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType streamVideoType) {

    }
}
