/*
 * Handles periodic publisher audio statistics from the OpenTok SDK. It writes one info log line
 * per entry in the stats array, listing the connection and subscriber ids, packets lost, packets
 * sent, bytes sent and the two timestamps.
 */
package org.galrino.getter.getter_tokbox.listener;

import android.util.Log;

import com.opentok.android.PublisherKit;

import callback.GetterTokboxCallback;

import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController;

/**
 * Event listener for publisher audio stats
 */
public final class GetterTokboxPublisherAudioStatsListener implements PublisherKit.AudioStatsListener {

    public final GetterTokboxViewController controller;

    public final GetterTokboxCallback audioStatsCallback;

    public GetterTokboxPublisherAudioStatsListener(GetterTokboxViewController controller, GetterTokboxCallback audioStatsCallback) {
        this.controller = controller;
        this.audioStatsCallback = audioStatsCallback;
    }

    @Override
    public void onAudioStats(PublisherKit publisher, PublisherKit.PublisherAudioStats[] stats) {

        // A null array logs nothing, and an empty array loops zero times.
        if (stats != null) {
            // Each element gets its own log line, so a report array with three entries produces
            // three lines for that report.
            for (PublisherKit.PublisherAudioStats audioStat : stats) {
                Log.i(">>>>>getter_tokbox",
                        "onAudio stat: connectionId:" + audioStat.connectionId +
                                ",subscriberId:" + audioStat.subscriberId +
                                ",audioPacketsLost:" + audioStat.audioPacketsLost +
                                ",audioPacketsSent:" + audioStat.audioPacketsSent +
                                ",audioBytesSent:" + audioStat.audioBytesSent +
                                ",timeStamp:" + audioStat.timeStamp +
                                ",startTime:" + audioStat.startTime);
            }
        }
    }
}
