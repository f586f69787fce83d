/*
 * Drives the session lifecycle from OpenTok session events. On connect it records the session id,
 * marks the session connected, notifies the callback and then asks the controller to publish. On
 * disconnect it records the id, marks the disconnection, notifies, releases the controller and,
 * when the connection state calls for a reconnect, clears the controller's references. Errors and
 * received streams go to the callback; dropped streams are only logged.
 */
package org.galrino.getter.getter_tokbox.listener;

import android.util.Log;

import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import callback.GetterTokboxCallback;

import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController;

/**
 * Event listener for session events
 */
public final class GetterTokboxSessionListener implements Session.SessionListener {

    public final GetterTokboxViewController controller;

    public final GetterTokboxCallback sessionCallback;

    public GetterTokboxSessionListener(GetterTokboxViewController controller, GetterTokboxCallback sessionCallback) {
        this.controller = controller;
        this.sessionCallback = sessionCallback;
    }

    @Override
    public void onConnected(Session session) {

        if (session != null) {
            String sessionId = session.getSessionId();
            // A null id is stored as an empty string, so this path never stores null.
            controller.getConnectionState().setSessionId(sessionId == null ? "" : sessionId);

            controller.getConnectionState().setSessionConnected(true);

            if (this.sessionCallback != null) {
                this.sessionCallback.onConnected(session);
            }
            // Publishing starts only after the state and callback are updated, so the callback
            // runs before doPublish and sees the session already marked connected.
            controller.doPublish();
        }
    }

    @Override
    public void onDisconnected(Session session) {
        if (session != null) {
            String sessionId = session.getSessionId();
            controller.getConnectionState().setSessionId(sessionId == null ? "" : sessionId);
            controller.getConnectionState().setSessionDisconnected(true);
            if (this.sessionCallback != null) {
                this.sessionCallback.onDisconnected(session);
            }

            // release runs only for a non-null session, whereas the reconnect check below runs on
            // every disconnect.
            controller.release();
        }

        // Evaluated after release and after the disconnected flag is set, so shouldReconnect sees
        // both changes.
        if (controller.getConnectionState().shouldReconnect()) {
            controller.clearReferences();
        }
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {

        // A null error is dropped, so the callback's onError always gets a real OpentokError.
        if (opentokError == null) {
            return;
        }

        if (this.sessionCallback != null) {
            this.sessionCallback.onError(opentokError);
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        if (stream != null) {

            Log.i(">>>>>getter_tokbox", "GetterTokboxSessionListener onStreamDropped " + stream.getStreamId());
        }
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // Only non-null streams reach the callback, and the callback runs before the log line.
        if (stream != null) {
            if (this.sessionCallback != null) {
                this.sessionCallback.onStreamReceived(stream);
            }

            Log.i(">>>>>getter_tokbox", "GetterTokboxSessionListener onStreamReceived " + stream.getStreamId());
        }
    }
}
