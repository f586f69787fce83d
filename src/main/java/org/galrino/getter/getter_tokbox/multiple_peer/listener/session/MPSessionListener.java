/*
 * Drives the session lifecycle: each callback logs through SubscriberLogHub, then connect,
 * disconnect and stream events update the SessionController and notify the optional
 * StreamEventListener. Connecting records the session id and sets the connected flag.
 * Disconnecting sets the disconnected flag, then calls the controller's reconnect. A received or
 * dropped stream is handed to the controller before the listener hears of it.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.session;

import android.util.Log;

import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import control.SessionController;

import callback.StreamEventListener;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSessionListener implements Session.SessionListener {

    /**
     * Must be non-null: onDisconnected, onStreamDropped and onStreamReceived call it without a
     * check.
     */
    public final SessionController controller;
    /**
     * Optional; each notification is skipped when it is null.
     */
    public final StreamEventListener listener;

    public MPSessionListener(SessionController controller, StreamEventListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onConnected(Session session) {
        Log.i("[---multiple_peer---]", "MPSessionListener onConnected");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        // With a null session, neither the state nor the listener is touched.
        if (session != null) {
            controller.getSessionState().setSessionId(session.getSessionId());
            controller.getSessionState().setConnected(true);
            if (listener != null) {
                listener.onSessionConnected(session);
            }
        }
    }

    @Override
    public void onDisconnected(Session session) {
        Log.i("[---multiple_peer---]", "MPSessionListener onDisconnected");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        if (session != null) {
            controller.getSessionState().setDisconnected(true);
            if (listener != null) {
                listener.onSessionDisconnected(session);
            }
        }
        // This check sits outside the null check, so with a null session reconnect() still runs if
        // the state already reports disconnected.
        if(controller.getSessionState().isDisconnected()){
            controller.reconnect();
        }
    }

    /**
     * Errors are only logged and change no flag, so reconnect is triggered only from
     * onDisconnected.
     */
    @Override
    public void onError(Session session, OpentokError opentokError) {
        Log.e("[---multiple_peer---]", "MPSessionListener onError");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        logger.logError(opentokError);
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.i("[---multiple_peer---]", "MPSessionListener onStreamDropped");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        logger.logStream(stream);
        // The controller gets the drop even when the stream is null; only the listener call is
        // guarded.
        controller.handleStreamDropped(session, stream);
        if (stream != null) {
            if (listener != null) {
                listener.onStreamDropped(stream);
            }
        }
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i("[---multiple_peer---]", "MPSessionListener onStreamReceived");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        logger.logStream(stream);
        // The controller handles the new stream before the listener is called, so listener code
        // sees the result of that handling.
        controller.handleStreamReceived(session, stream);
        if (stream != null) {
            if (listener != null) {
                listener.onStreamReceived(stream);
            }
        }

    }
}
