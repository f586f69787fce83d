// Stand-in for the Bitmovin player's PlaybackConfig (com.bitmovin.player:player, not served by the
// registry).
package com.bitmovin.player.api;

public class PlaybackConfig {
    public void setAutoplayEnabled(boolean autoplayEnabled) {
    }
}
