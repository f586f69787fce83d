// Stand-in for the OpenTok Android SDK's PublisherKit (see Session). Once published it reports its
// stream created, and an audio level of 0 while it publishes audio (there is no microphone here);
// getRtcStatsReport reports the outbound video of its stream, in which no frame was sent (no camera);
// while published, a video-stats listener gets the video stats once a second (nothing sent either).
package com.opentok.android;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

/**
 * Session drives this through streamCreated and streamDestroyed. The audio-level listener hears 0
 * only once, when the stream is created, whereas the SDK keeps reporting levels for as long as it
 * publishes audio.
 */
public class PublisherKit {
    private final View view;
    private final BaseVideoCapturer capturer;
    Session session;
    private Stream stream;
    private boolean publishAudio = true;
    private PublisherListener publisherListener;
    private AudioLevelListener audioLevelListener;
    private PublisherRtcStatsReportListener rtcStatsReportListener;
    private VideoStatsListener videoStatsListener;
    private final Runnable videoStatsReport = this::reportVideoStats;
    private long startTime;
    private long startElapsed;

    PublisherKit(Context context, BaseVideoCapturer capturer) {
        this.view = new View(context);
        this.capturer = capturer;
    }

    void streamCreated() {
        stream = new Stream();
        startTime = System.currentTimeMillis();
        startElapsed = SystemClock.elapsedRealtime();
        scheduleVideoStats();
        if (publisherListener != null) {
            publisherListener.onStreamCreated(this, stream);
        }
        if (publishAudio && audioLevelListener != null) {
            audioLevelListener.onAudioLevelUpdated(this, 0f);
        }
    }

    void streamDestroyed() {
        Stream destroyed = stream;
        stream = null;
        if (destroyed != null && publisherListener != null) {
            publisherListener.onStreamDestroyed(this, destroyed);
        }
    }

    public View getView() {
        return view;
    }

    public BaseVideoCapturer getCapturer() {
        return capturer;
    }

    public Session getSession() {
        return session;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    /**
     * Only stores the flag, which is read once when the stream is created. The SDK starts or stops
     * sending audio at once.
     */
    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    /**
     * This and setStyle ignore their arguments, whereas the SDK applies the video type and the
     * renderer style.
     */
    public void setPublisherVideoType(PublisherKitVideoType type) {
    }

    public void setStyle(String key, String value) {
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    public void setAudioLevelListener(AudioLevelListener listener) {
        audioLevelListener = listener;
    }

    /**
     * This and setMuteListener drop the listener, so no audio stats or forced mute ever arrive.
     * The SDK calls such listeners.
     */
    public void setAudioStatsListener(AudioStatsListener listener) {
    }

    public void setMuteListener(MuteListener listener) {
    }

    public void setVideoStatsListener(VideoStatsListener listener) {
        videoStatsListener = listener;
        scheduleVideoStats();
    }

    /** Starts one chain of video-stats reports while the stream is published and a listener is set. */
    private void scheduleVideoStats() {
        if (session == null) {
            return;
        }
        session.main.removeCallbacks(videoStatsReport);
        if (stream != null && videoStatsListener != null) {
            session.main.post(videoStatsReport);
        }
    }

    private void reportVideoStats() {
        VideoStatsListener listener = videoStatsListener;
        if (stream == null || listener == null) {
            return;
        }
        PublisherVideoStats stats = new PublisherVideoStats();
        stats.connectionId = session.getConnection().getConnectionId();
        stats.startTime = startTime;
        stats.timeStamp = startTime + SystemClock.elapsedRealtime() - startElapsed;
        listener.onVideoStats(this, new PublisherVideoStats[]{stats});
        session.main.postDelayed(videoStatsReport, 1000);
    }

    public void setRtcStatsReportListener(PublisherRtcStatsReportListener listener) {
        rtcStatsReportListener = listener;
    }

    public void getRtcStatsReport() {
        Stream current = stream;
        PublisherRtcStatsReportListener listener = rtcStatsReportListener;
        if (current == null || listener == null) {
            return;
        }
        String reports = "[{\"type\":\"outbound-rtp\",\"kind\":\"video\",\"ssrc\":1,\"timestamp\":"
                + SystemClock.elapsedRealtime() * 1000 + ",\"framesSent\":0,\"qualityLimitationReason\":\"none\"}]";
        PublisherRtcStats stats = new PublisherRtcStats(session.getConnection().getConnectionId(), reports);
        session.main.post(() -> listener.onRtcStatsReport(this, new PublisherRtcStats[]{stats}));
    }

    public enum PublisherKitVideoType {
        PublisherKitVideoTypeCamera,
        PublisherKitVideoTypeScreen
    }

    public static class PublisherVideoStats {
        public String connectionId;
        public String subscriberId;
        public long videoPacketsLost;
        public long videoPacketsSent;
        public long videoBytesSent;
        public double timeStamp;
        public double startTime;
    }

    public static class PublisherAudioStats {
        public String connectionId;
        public String subscriberId;
        public long audioPacketsLost;
        public long audioPacketsSent;
        public long audioBytesSent;
        public double timeStamp;
        public double startTime;
    }

    public static class PublisherRtcStats {
        public final String connectionId;
        public final String jsonArrayOfReports;

        PublisherRtcStats(String connectionId, String jsonArrayOfReports) {
            this.connectionId = connectionId;
            this.jsonArrayOfReports = jsonArrayOfReports;
        }
    }

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(PublisherKit publisher, float audioLevel);
    }

    public interface AudioStatsListener {
        void onAudioStats(PublisherKit publisher, PublisherAudioStats[] stats);
    }

    public interface VideoStatsListener {
        void onVideoStats(PublisherKit publisher, PublisherVideoStats[] stats);
    }

    public interface PublisherRtcStatsReportListener {
        void onRtcStatsReport(PublisherKit publisher, PublisherRtcStats[] stats);
    }

    public interface MuteListener {
        void onMuteForced(PublisherKit publisher);
    }
}
