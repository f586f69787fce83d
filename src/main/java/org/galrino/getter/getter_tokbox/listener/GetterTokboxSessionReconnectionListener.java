/*
 * Tracks session reconnection in the controller's connection state. onReconnecting sets
 * reconnecting, clears reconnected and adds one to the failure counter before notifying.
 * onReconnected reverses the two flags, adds one to the reconnect counter and notifies. A drop
 * that later recovers therefore raises each counter by one.
 */
package org.galrino.getter.getter_tokbox.listener;

import com.opentok.android.Session;

import callback.GetterTokboxCallback;

import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController;

/**
 * Event listener for session reconnection events
 */
public final class GetterTokboxSessionReconnectionListener implements Session.ReconnectionListener {
    public final GetterTokboxViewController controller;

    public final GetterTokboxCallback reconnectionCallback;

    public GetterTokboxSessionReconnectionListener(GetterTokboxViewController controller, GetterTokboxCallback reconnectionCallback) {
        this.controller = controller;
        this.reconnectionCallback = reconnectionCallback;
    }

    @Override
    public void onReconnected(Session session) {
        // A null session skips every state change and the callback.
        if (session != null) {
            controller.getConnectionState().setSessionId(session.getSessionId());

            // Both flags are written explicitly, so after either handler exactly one of
            // reconnecting and reconnected is true.
            controller.getConnectionState().setReconnecting(false);
            controller.getConnectionState().setReconnected(true);

            // Read, then written back plus one; for example a count of 2 becomes 3.
            controller.getConnectionState().setReconnectCount(
                    controller.getConnectionState().getReconnectCount() + 1);

            if (this.reconnectionCallback != null) {
                this.reconnectionCallback.onReconnected(session);
            }
        }
    }

    @Override
    public void onReconnecting(Session session) {
        if (session != null) {
            controller.getConnectionState().setSessionId(session.getSessionId());

            // Mark as reconnecting
            controller.getConnectionState().setReconnecting(true);
            // Cleared so an earlier successful reconnect does not still show while a new attempt
            // is under way.
            controller.getConnectionState().setReconnected(false);

            // Counted when an attempt begins, not when one fails, so two drops that both recover
            // give 2 failures and 2 reconnects.
            controller.getConnectionState().setReconnectFailures(
                    controller.getConnectionState().getReconnectFailures() + 1);

            if (this.reconnectionCallback != null) {
                this.reconnectionCallback.onReconnecting(session);
            }
        }
    }
}
