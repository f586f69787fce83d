/*
 * Logs the session's reconnection progress. Each callback only passes the session to the shared
 * SubscriberLogHub logger and changes no state, so it works separately from the reconnect() that
 * MPSessionListener requests on disconnect.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.session;

import android.util.Log;

import com.opentok.android.Session;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSessionReconnectionListener implements Session.ReconnectionListener {
    @Override
    public void onReconnected(Session session) {
        Log.i("[---multiple_peer---]", "MPSessionReconnectionListener onReconnected...");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
    }

    @Override
    public void onReconnecting(Session session) {
        Log.i("[---multiple_peer---]", "MPSessionReconnectionListener onReconnecting...");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
    }
}
