/*
 * Holds one shared SubscriberLogger that writes one line per call under a fixed tag, logging the
 * id or text of what it is given. Null arguments log the word null instead of throwing. logCamera
 * writes nothing unless the publisher's capturer is a CaptureSwitch. Errors are logged at error
 * level and everything else at info.
 */
package logging;

import android.util.Log;

import com.opentok.android.BaseVideoCapturer;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

/**
 * The multi-peer listeners' shared logger: one line per object, by its id, under their tag.
 */
public final class SubscriberLogHub {
    /**
     * The logger holds no state, so one instance can serve every caller.
     */
    public static final SubscriberLogger LOGGER = new SubscriberLogger();

    /**
     * The private constructor means the holder is never instantiated; callers use LOGGER.
     */
    private SubscriberLogHub() {
    }

    public static final class SubscriberLogger {
        private static final String TAG = "[---multiple_peer---]";

        public void logSession(Session session) {
            // A null session concatenates as the text null, giving "session: null".
            Log.i(TAG, "session: " + (session == null ? null : session.getSessionId()));
        }

        public void logConnection(Connection connection) {
            Log.i(TAG, "connection: " + (connection == null ? null : connection.getConnectionId()));
        }

        public void logStream(Stream stream) {
            Log.i(TAG, "stream: " + (stream == null ? null : stream.getStreamId()));
        }

        public void logPublisherKit(PublisherKit publisherKit) {
            // Guards both the kit and its session, so either being null logs null.
            Session session = publisherKit == null ? null : publisherKit.getSession();
            Log.i(TAG, "publisher of session: " + (session == null ? null : session.getSessionId()));
        }

        public void logCamera(Publisher publisher) {
            BaseVideoCapturer capturer = publisher == null ? null : publisher.getCapturer();
            // instanceof is false for null, so a null publisher or capturer logs nothing at all.
            if (capturer instanceof BaseVideoCapturer.CaptureSwitch) {
                Log.i(TAG, "camera: " + ((BaseVideoCapturer.CaptureSwitch) capturer).getCameraIndex());
            }
        }

        public void logSubscriber(SubscriberKit subscriberKit) {
            Stream stream = subscriberKit == null ? null : subscriberKit.getStream();
            Log.i(TAG, "subscriber of stream: " + (stream == null ? null : stream.getStreamId()));
        }

        public void logError(OpentokError error) {
            // The only call that logs at error level.
            Log.e(TAG, "error: " + (error == null ? null : error.getMessage()));
        }

        /**
         * The JSON text is logged as given, without being parsed.
         */
        public void logRtcReport(String jsonArrayOfReports) {
            Log.i(TAG, "rtc report: " + jsonArrayOfReports);
        }

        public void logRtcStats(String jsonArrayOfReports) {
            Log.i(TAG, "rtc stats: " + jsonArrayOfReports);
        }

        public void logVideoState(String reason) {
            Log.i(TAG, "video state reason: " + reason);
        }
    }
}
