/*
 * Logs changes to a stream's properties within the session: audio or video switched on or off, new
 * video dimensions, and a new video type. Each callback writes the new value to logcat and then
 * passes the session and stream to the shared SubscriberLogHub logger. None of them updates any
 * state.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.session;

import android.util.Log;

import com.opentok.android.Session;
import com.opentok.android.Stream;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPSessionStreamPropertiesListener implements Session.StreamPropertiesListener {
    @Override
    public void onStreamHasAudioChanged(Session session, Stream stream, boolean hasAudio) {
        Log.i("[---multiple_peer---]", "MPSessionStreamPropertiesListener onStreamHasAudioChanged hasAudio: " + hasAudio + " ");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        logger.logStream(stream);
    }

    @Override
    public void onStreamHasVideoChanged(Session session, Stream stream, boolean hasVideo) {
        Log.i("[---multiple_peer---]", "MPSessionStreamPropertiesListener onStreamHasVideoChanged hasVideo: " + hasVideo + " ");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        logger.logStream(stream);
    }

    @Override
    public void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height) {
        // Width and height are logged as received, so 640 and 480 appear as "width: 640, height:
        // 480".
        Log.i("[---multiple_peer---]", "MPSessionStreamPropertiesListener onStreamVideoDimensionsChanged width: " + width + ", height: " + height);
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        logger.logStream(stream);
    }

    @Override
    public void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType streamVideoType) {
        // With a null video type the logcat line is skipped, but the session and stream are still
        // logged, unlike the other callbacks, which always print their value.
        if (streamVideoType != null) {
            Log.i("[---multiple_peer---]", "MPSessionStreamPropertiesListener onStreamVideoTypeChanged videoType: " + streamVideoType.name());
        }
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logSession(session);
        logger.logStream(stream);
    }
}
