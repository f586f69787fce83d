/*
 * Logs a forced mute on the session: the session goes to the shared logger, and the
 * MuteForcedInfo's string form goes to logcat when it is present.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.session;

import android.util.Log;

import com.opentok.android.MuteForcedInfo;
import com.opentok.android.Session;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSessionMuteListener implements Session.MuteListener {
    @Override
    public void onMuteForced(Session session, MuteForcedInfo muteForcedInfo) {
        Log.i("[---multiple_peer---]", "MPSessionMuteListener onMuteForced");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        // A null info is simply not printed.
        if (muteForcedInfo != null) {
            Log.i("[---multiple_peer---]", "MuteForcedInfo: " + muteForcedInfo);
        }
    }
}
