// Stand-in for Mux's stats monitor for ExoPlayer (Mux's own repository, not the registry): it
// watches nothing and sends nothing.
package com.mux.stats.sdk.muxstats;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.mux.stats.sdk.core.model.CustomerData;

public class MuxStatsExoPlayer {
    public MuxStatsExoPlayer(Context context, ExoPlayer player, String playerName, CustomerData data) {
    }

    public void release() {
    }
}
