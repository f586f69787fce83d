/*
 * Exposes one player's view group and, for a media item, the result of
 * VideoPlayer.getImaAdsLoader; each call goes through a static VideoPlayer helper bound to that
 * player.
 */
package io.flutter.plugins.g_videoplayer;

import android.view.ViewGroup;

import h2.P_2;

// --- PlayerView和AdsLoader提供者 ---
public final class PlayerViewProvider {
	public final VideoPlayer player;
	public PlayerViewProvider(VideoPlayer player) {
		this.player = player;
	}

	public ViewGroup getPlayerView() {
		return VideoPlayer.getPlayerView(player);
	}
	
	public M2.c buildMediaSource(P_2 mediaItem2) {
		return VideoPlayer.getImaAdsLoader(player, mediaItem2);
	}
}
