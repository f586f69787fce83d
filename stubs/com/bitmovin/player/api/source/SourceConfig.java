// Stand-in for the Bitmovin player's SourceConfig (com.bitmovin.player:player, not served by the
// registry).
package com.bitmovin.player.api.source;

public class SourceConfig {
    public SourceConfig(String url, SourceType type) {
    }
}
