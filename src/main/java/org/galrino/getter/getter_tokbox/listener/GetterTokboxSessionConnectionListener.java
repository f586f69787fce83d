/*
 * Keeps the controller's connection state in step with connections joining and leaving the
 * session, then notifies an optional callback. On creation it stores the session and connection
 * ids, raises the created flag, passes the Connection to the callback and logs. On destruction it
 * stores the ids, raises the destroyed flag, logs, and calls the callback's argument-less
 * onConnectionDestroyed.
 */
package org.galrino.getter.getter_tokbox.listener;

import android.util.Log;

import com.opentok.android.Connection;
import com.opentok.android.Session;

import callback.GetterTokboxCallback;

import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController;

/**
 * Event listener for session connection events
 */
public final class GetterTokboxSessionConnectionListener implements Session.ConnectionListener {

    public final GetterTokboxViewController controller;

    public final GetterTokboxCallback connectionCallback;

    public GetterTokboxSessionConnectionListener(GetterTokboxViewController controller, GetterTokboxCallback connectionCallback) {
        this.controller = controller;
        this.connectionCallback = connectionCallback;
    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        // Session and connection are checked separately, so a null connection still updates the
        // session id.
        if (session != null) {
            controller.getConnectionState().setSessionId(session.getSessionId());
        }

        if (connection != null) {
            // The event's connection id overwrites the stored one. With several peers, the stored
            // value is whichever connection changed last.
            controller.getConnectionState().setConnectionId(connection.getConnectionId());

            controller.getConnectionState().setConnectionCreated(true);

            // The callback is only reached with a non-null connection, since it sits inside the
            // null check.
            if (this.connectionCallback != null) {
                this.connectionCallback.onConnectionCreated(connection);
            }

            Log.i(">>>>>getter_tokbox", "GetterTokboxSessionConnectionListener onConnectionCreated " + connection.getConnectionId());
        }
    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {
        if (session != null) {
            controller.getConnectionState().setSessionId(session.getSessionId());
        }

        if (connection != null) {
            controller.getConnectionState().setConnectionId(connection.getConnectionId());

            // The destroyed flag is set without clearing the created flag, so both can be true
            // after one connection has come and gone.
            controller.getConnectionState().setConnectionDestroyed(true);

            Log.i(">>>>>getter_tokbox", "GetterTokboxSessionConnectionListener onConnectionDestroyed " + connection.getConnectionId());
        }

        // Unlike creation, this callback runs even when the connection is null, because it sits
        // outside the null check and takes no argument.
        if (this.connectionCallback != null) {
            this.connectionCallback.onConnectionDestroyed();
        }
    }
}
