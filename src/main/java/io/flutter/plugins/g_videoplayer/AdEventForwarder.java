/*
 * Passes each IMA ad event to the static VideoPlayer.onAdEvent, together with the player captured
 * at construction.
 */
package io.flutter.plugins.g_videoplayer;

import com.google.ads.interactivemedia.v3.api.AdEvent;

// --- IMA广告事件转发 ---
public final class AdEventForwarder implements AdEvent.AdEventListener {
	public final VideoPlayer player;
	public AdEventForwarder(VideoPlayer player) {
		this.player = player;
	}
	@Override
	public final void onAdEvent(AdEvent adEvent) {
		VideoPlayer.onAdEvent(player, adEvent);
	}
}
