// Stand-in for the OpenTok Android SDK's SubscriberKit (see Session: subscribing reports the
// subscriber connected; nothing else is received here).
package com.opentok.android;

/**
 * Only the subscriber listener is kept, and every other setter drops its listener. So no video,
 * audio, stats or stream events arrive, whereas the SDK reports them while subscribed.
 */
public class SubscriberKit {
    private final Stream stream;
    SubscriberListener subscriberListener;

    SubscriberKit(Stream stream) {
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }

    public void setSubscriberListener(SubscriberListener listener) {
        subscriberListener = listener;
    }

    public void setStreamListener(StreamListener listener) {
    }

    public void setVideoListener(VideoListener listener) {
    }

    public void setAudioLevelListener(AudioLevelListener listener) {
    }

    public void setAudioStatsListener(AudioStatsListener listener) {
    }

    public void setVideoStatsListener(VideoStatsListener listener) {
    }

    public void setRtcStatsReportListener(SubscriberRtcStatsReportListener listener) {
    }

    public static class SubscriberAudioStats {
        public long audioPacketsLost;
        public long audioPacketsReceived;
        public long audioBytesReceived;
        public double timeStamp;
    }

    /**
     * Empty here, whereas the SDK's class carries packet, byte and timestamp fields.
     */
    public static class SubscriberVideoStats {
    }

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface StreamListener {
        void onDisconnected(SubscriberKit subscriber);

        void onReconnected(SubscriberKit subscriber);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel);
    }

    public interface AudioStatsListener {
        void onAudioStats(SubscriberKit subscriber, SubscriberAudioStats stats);
    }

    public interface VideoStatsListener {
        void onVideoStats(SubscriberKit subscriber, SubscriberVideoStats stats);
    }

    public interface SubscriberRtcStatsReportListener {
        void onRtcStatsReport(SubscriberKit subscriber, String jsonArrayOfReports);
    }
}
