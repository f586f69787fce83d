// Stand-in for the Bitmovin player's PlayerConfig (com.bitmovin.player:player, not served by the
// registry).
package com.bitmovin.player.api;

public class PlayerConfig {
    public void setPlaybackConfig(PlaybackConfig playbackConfig) {
    }
}
