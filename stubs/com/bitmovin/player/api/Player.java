// Stand-in for the Bitmovin player (com.bitmovin.player:player, not served by the registry). No
// media is fetched or decoded: a loaded source is ready at once (Loaded, then Ready), with no
// duration and no video qualities; play, pause and seek change its state and send Play, Paused and
// Seeked to the listeners registered for them.
package com.bitmovin.player.api;

import android.content.Context;
import android.view.Surface;

import com.bitmovin.player.api.event.EventListener;
import com.bitmovin.player.api.event.PlayerEvent;
import com.bitmovin.player.api.event.SourceEvent;
import com.bitmovin.player.api.media.video.quality.VideoQuality;
import com.bitmovin.player.api.source.SourceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Player {
    private final Map<Class<?>, List<EventListener<?>>> listeners = new HashMap<>();
    private boolean playing;
    private double time;

    public static Player create(Context context, PlayerConfig playerConfig) {
        return new Player();
    }

    public <E> void on(Class<E> eventClass, EventListener<E> listener) {
        listeners.computeIfAbsent(eventClass, key -> new ArrayList<>()).add(listener);
    }

    public <E> void off(EventListener<E> listener) {
        for (List<EventListener<?>> registered : listeners.values()) {
            registered.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private <E> void emit(E event) {
        for (EventListener<?> listener : new ArrayList<>(listeners.getOrDefault(event.getClass(), Collections.emptyList()))) {
            ((EventListener<E>) listener).onEvent(event);
        }
    }

    public void load(SourceConfig sourceConfig) {
        emit(new SourceEvent.Loaded());
        emit(new PlayerEvent.Ready());
    }

    public void play() {
        playing = true;
        emit(new PlayerEvent.Play());
    }

    public void pause() {
        playing = false;
        emit(new PlayerEvent.Paused());
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return !playing;
    }

    public void seek(double time) {
        this.time = time;
        emit(new PlayerEvent.Seeked());
    }

    public double getCurrentTime() {
        return time;
    }

    public double getDuration() {
        return 0;
    }

    public boolean isLive() {
        return false;
    }

    /**
     * The surface is ignored here, so nothing is drawn; the Bitmovin player renders its video onto
     * the surface it is given.
     */
    public void setSurface(Surface surface) {
    }

    /**
     * The volume is ignored here, while the Bitmovin player changes its playback volume.
     */
    public void setVolume(int volume) {
    }

    public void setPlaybackSpeed(float playbackSpeed) {
    }

    public List<VideoQuality> getAvailableVideoQualities() {
        return Collections.emptyList();
    }

    public void setVideoQuality(String qualityId) {
    }

    public VideoQuality getPlaybackVideoData() {
        return null;
    }

    public void onStop() {
        playing = false;
    }

    public void destroy() {
        listeners.clear();
    }
}
