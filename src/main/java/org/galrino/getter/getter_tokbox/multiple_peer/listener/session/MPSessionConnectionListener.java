/*
 * Logs connections joining and leaving a session by passing the session and the connection to the
 * shared SubscriberLogHub logger. The two callbacks differ only in their logcat message.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.session;

import android.util.Log;

import com.opentok.android.Connection;
import com.opentok.android.Session;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSessionConnectionListener implements Session.ConnectionListener {
    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        Log.i("[---multiple_peer---]", "MPSessionConnectionListener onConnectionCreated");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        logger.logConnection(connection);
    }

    /**
     * A departed connection is logged the same way as a new one, with no other effect.
     */
    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {
        Log.i("[---multiple_peer---]", "MPSessionConnectionListener onConnectionDestroyed");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        logger.logConnection(connection);
    }
}
