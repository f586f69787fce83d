/*
 * Logs camera switches and camera errors of a Publisher, passing the publisher and, on error, the
 * OpentokError to the shared SubscriberLogHub logger.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.listener.publisher;

import android.util.Log;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;

import logging.SubscriberLogHub;
import logging.SubscriberLogHub.SubscriberLogger;

public final class MPPublisherCameraListener implements Publisher.CameraListener {
    @Override
    public void onCameraChanged(Publisher publisher, int newCameraId) {
        Log.i("[---multiple_peer---]", "MPPublisherAudioLevelListener onCameraChanged cameraId: " + newCameraId);
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logCamera(publisher);
    }

    /**
     * Errors are written at error level, while camera changes are written at info level.
     */
    @Override
    public void onCameraError(Publisher publisher, OpentokError opentokError) {
        Log.e("[---multiple_peer---]", "MPPublisherAudioLevelListener onCameraError");
        SubscriberLogger logger = SubscriberLogHub.LOGGER;
        logger.logCamera(publisher);
        // The camera state is logged before the error, so the two entries for one failure appear
        // in that order.
        logger.logError(opentokError);
    }
}
