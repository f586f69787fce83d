/*
 * Handles the lifecycle of the local published stream. Each callback logs the publisher and its
 * argument through SubscriberLogHub. Stream creation also stores the session id, connection id and
 * stream id in the SessionController's session state, then notifies the StreamEventListener.
 * Errors and stream destruction are only logged, and destroying a stream clears no state.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.publisher;

import android.util.Log;

import com.opentok.android.OpentokError;
import com.opentok.android.PublisherKit;
import com.opentok.android.Stream;

import control.SessionController;

import callback.StreamEventListener;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPPublisherListener implements
        PublisherKit.PublisherListener {

    /**
     * Supplies the session state written in onStreamCreated; it is used there without a null
     * check, so it must be non-null.
     */
    public final SessionController controller;
    /**
     * May be null; in that case the callback to it is skipped.
     */
    public final StreamEventListener listener;

    public MPPublisherListener(SessionController controller, StreamEventListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        Log.i("[---multiple_peer---]", "MPPublisherListener onError");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logPublisherKit(publisherKit);
        logger.logError(opentokError);
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.i("[---multiple_peer---]", "MPPublisherListener onStreamCreated");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logPublisherKit(publisherKit);
        logger.logStream(stream);
        if (publisherKit != null) {
            controller.getSessionState().setSessionId(publisherKit.getSession().getSessionId());
            controller.getSessionState().setConnectionId(publisherKit.getSession().getConnection().getConnectionId());
        }
        // The stream id is stored before the listener is called, so a listener that reads the
        // session state sees the new id.
        if (stream != null) {
            controller.getSessionState().setStreamId(stream.getStreamId());
            if (listener != null) {
                listener.onPublisherStreamCreated(stream);
            }
        }
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.i("[---multiple_peer---]", "MPPublisherListener onStreamDestroyed");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logPublisherKit(publisherKit);
        logger.logStream(stream);
    }

}
