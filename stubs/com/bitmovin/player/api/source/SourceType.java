// Stand-in for the Bitmovin player's SourceType (com.bitmovin.player:player, not served by the
// registry).
package com.bitmovin.player.api.source;

public enum SourceType {
    Progressive, Smooth, Dash, Hls
}
