// Stand-in for the Bitmovin player's VideoQuality (com.bitmovin.player:player, not served by the
// registry).
package com.bitmovin.player.api.media.video.quality;

public class VideoQuality {
    public String getId() {
        return null;
    }

    public int getBitrate() {
        return 0;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }
}
