// Stand-in for the Mux core SDK's CustomerVideoData (Mux's own repository, not the registry).
package com.mux.stats.sdk.core.model;

public class CustomerVideoData {
    public void setVideoId(String videoId) {
    }

    public void setVideoTitle(String videoTitle) {
    }

    public void setVideoSeries(String videoSeries) {
    }

    public void setVideoDuration(Long videoDuration) {
    }

    public void setVideoStreamType(String videoStreamType) {
    }

    public void setVideoCdn(String videoCdn) {
    }
}
