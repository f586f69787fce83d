/*
 * Holds a controller and an optional callback for session-wide forced-mute notifications. The
 * handler receives the session and the mute details and performs no action with them.
 */
package org.galrino.getter.getter_tokbox.listener;

import com.opentok.android.MuteForcedInfo;
import com.opentok.android.Session;

import callback.GetterTokboxCallback;

import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController;

/**
 * Event listener for session mute events
 */
public final class GetterTokboxSessionMuteListener implements Session.MuteListener {
    public final GetterTokboxViewController controller;

    public final GetterTokboxCallback muteCallback;

    public GetterTokboxSessionMuteListener(GetterTokboxViewController controller, GetterTokboxCallback muteCallback) {
        this.controller = controller;
        this.muteCallback = muteCallback;
    }

    @Override
    public void onMuteForced(Session session, MuteForcedInfo muteForcedInfo) {

    }
}
