/*
 * Logs signals received on the session. The type and data strings go to logcat when non-null, then
 * the session and the sending connection go to the shared SubscriberLogHub logger.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.session;

import android.util.Log;

import com.opentok.android.Connection;
import com.opentok.android.Session;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSessionSignalListener implements Session.SignalListener {
    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        Log.i("[---multiple_peer---]", "MPSessionSignalListener onSignalReceived");
        // A null type or data value is left out instead of being printed as the text "null" by
        // string concatenation.
        if (type != null) {
            Log.i("[---multiple_peer---]", "Signal type: " + type);
        }
        if (data != null) {
            Log.i("[---multiple_peer---]", "Signal data: " + data);
        }
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        logger.logConnection(connection);
    }
}
