/*
 * Turns publisher lifecycle events from the OpenTok SDK into updates of the controller's
 * connection and event state, then into calls on an optional callback. Stream creation raises the
 * publishing flag, copies the session and connection ids from the publisher's session, and records
 * the stream id before notifying. Stream destruction raises the publishing-stopped flag and
 * records the id of the ending stream. Errors go only to the callback.
 */
package org.galrino.getter.getter_tokbox.listener;

import com.opentok.android.OpentokError;
import com.opentok.android.PublisherKit;
import com.opentok.android.Stream;

import callback.GetterTokboxCallback;

import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController;

/**
 * Event listener for publisher events
 */
public final class GetterTokboxPublisherListener implements PublisherKit.PublisherListener {

    /**
     * Must be non-null, because both stream handlers call it without a check.
     */
    public final GetterTokboxViewController controller;

    public final GetterTokboxCallback publisherCallback;

    public GetterTokboxPublisherListener(GetterTokboxViewController controller, GetterTokboxCallback publisherCallback) {
        this.controller = controller;
        this.publisherCallback = publisherCallback;
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        if (opentokError == null) {
            return;
        }

        if (this.publisherCallback != null) {
            this.publisherCallback.onError(opentokError);
        }
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        // Set first, before any null check, so the flag is raised even when the publisher or
        // stream argument is null.
        controller.getConnectionState().setPublishing(true);

        if (publisherKit != null) {
            // Ids come from the publisher's session rather than from the stream. A null id leaves
            // the value already stored in place.
            String sessionId = publisherKit.getSession().getSessionId();

            if (sessionId != null) {
                controller.getConnectionState().setSessionId(sessionId);
            }

            String connectionId = publisherKit.getSession().getConnection().getConnectionId();

            if (connectionId != null) {
                controller.getConnectionState().setConnectionId(connectionId);
            }
        }

        if (stream != null) {
            // The stream id is stored before the callback runs, so the callback can read it back
            // through the controller.
            controller.getEventState().setStreamId(stream.getStreamId());

            if (this.publisherCallback != null) {
                this.publisherCallback.onStreamCreated(stream);
            }
        }
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        controller.getConnectionState().setPublishingStopped(true);

        if (stream != null) {
            // The ending stream's id overwrites the stored one, so after teardown the state still
            // holds the id of the last stream seen.
            controller.getEventState().setStreamId(stream.getStreamId());

            if (this.publisherCallback != null) {
                this.publisherCallback.onStreamDestroyed(stream);
            }
        }
    }
}
