/*
 * Plays a media URL through the Bitmovin player into a Flutter texture and reports playback state
 * to Dart over an event channel. The constructor builds an autoplaying player, wraps it in
 * VideoQualityBitmovin, attaches the surface and listeners in setupVideoPlayer, then loads a
 * source typed from the format string and starts playback. Player callbacks turn the first Ready
 * into initialized and resolution events, a finish into a completed event, errors into error
 * events, and time changes into the stored live position. Control calls convert the plugin's
 * milliseconds to the player's seconds, and dispose detaches listeners and releases the surface,
 * texture and player.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.bitmovin.player.api.PlaybackConfig;
import com.bitmovin.player.api.PlayerConfig;
import com.bitmovin.player.api.event.EventListener;
import com.bitmovin.player.api.event.PlayerEvent;
import com.bitmovin.player.api.event.SourceEvent;
import com.bitmovin.player.api.source.SourceConfig;
import com.bitmovin.player.api.source.SourceType;

import com.google.android.exoplayer2.Timeline;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugins.g_videoplayer.VideoPlayerOptions;
import io.flutter.view.TextureRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BitmovinPlayer extends LssPlayer {

    /**
     * Created in the constructor and set to null once dispose has destroyed it.
     */
    private com.bitmovin.player.api.Player player;
    /**
     * Listeners are kept in fields so that removePlayerListener can pass the same instances to
     * off(); a new lambda there would be a different object from the one registered with on().
     */
    private EventListener<PlayerEvent.TimeChanged> onTimeChangedListener = timeChanged -> onTimeChanged(timeChanged);
    private EventListener<PlayerEvent.PlaybackFinished> onPlaybackFinishedListener = playbackFinished -> onPlaybackFinished(playbackFinished);
    private EventListener<PlayerEvent.Paused> onPausedListener = paused -> onPaused(paused);
    private EventListener<PlayerEvent.Play> onPlayListener = play -> onPlay(play);
    private EventListener<PlayerEvent.Ready> onReadyListener = ready -> onReady(ready);
    private EventListener<PlayerEvent.Seeked> onSeekedListener = seeked -> onSeeked(seeked);
    private EventListener<PlayerEvent.StallEnded> onStallEndedListener = stallEnded -> onStallEnd(stallEnded);
    private EventListener<PlayerEvent.StallStarted> onStallStarted = stallEnded -> onStallStarted(stallEnded);
    private EventListener<PlayerEvent.Error> onPlayerError = error -> onPlayerEventError(error);
    private EventListener<PlayerEvent.Metadata> onMetadata = error -> onMetadata(error);
    private EventListener<PlayerEvent.VideoSizeChanged> onVideoSizeChanged = resolutionChanged -> onVideoSizeChanged(resolutionChanged);
    private EventListener<PlayerEvent.Active> onActive = active -> onActive(active);
    private EventListener<SourceEvent.Error> onSourceError = sourceEventError -> onPlayerSourceEventError(sourceEventError);
    private EventListener<SourceEvent.DurationChanged> onDurationChanged = durationChanged -> onDurationChanged(durationChanged);
    private EventListener<SourceEvent.Loaded> onSourceLoadedListener = loaded -> onSourceLoaded(loaded);

    /**
     * Last playback time from TimeChanged, in milliseconds (seconds times 1000, so 12.345 s
     * becomes 12345); sendLiveDurationUpdate reports this value.
     */
    long _liveDuration = 0;
    /**
     * These event maps are reused across calls: each send overwrites the same keys and posts the
     * same map object.
     */
    Map<String, Object> eventSendBufferingUpdate = new HashMap<>();
    Map<String, Object> eventSendLiveDurationUpdate = new HashMap<>();
    Timeline.Window mTimelineWindow = new Timeline.Window();
    Map<String, Object> eventSendResolutionUpdate = new HashMap<>();
    private final VideoQualityBitmovin videoQualityBitmovin;

    BitmovinPlayer(Context context, EventChannel eventChannel, TextureRegistry.SurfaceTextureEntry textureEntry, String dataSource, String format, boolean isLive, Map<String, String> httpHeaders, VideoPlayerOptions options) {
        super(context, eventChannel, textureEntry, dataSource, format, isLive, httpHeaders, options);

        PlayerConfig playerConfig = new PlayerConfig();
        PlaybackConfig playbackConfig = new PlaybackConfig();
        // Autoplay is enabled here and play() is also called after load, so playback starts
        // without any call from Dart.
        playbackConfig.setAutoplayEnabled(true);
        playerConfig.setPlaybackConfig(playbackConfig);
        player = com.bitmovin.player.api.Player.create(context, playerConfig);

        // Created after the player because it keeps this player reference for listing and
        // selecting qualities.
        videoQualityBitmovin = new VideoQualityBitmovin(player);

        // Listeners and the texture surface are attached before the source is loaded below, so
        // events raised by loading reach the handlers.
        setupVideoPlayer(eventChannel, textureEntry);

        SourceType ty = null;
        SourceConfig mSourceConfig = null;

        // A null format plays as a progressive file; the switch maps "ss", "dash" and "hls" to
        // their streaming types, and "other" or any unknown string falls back to progressive, so
        // mSourceConfig is never null at load.
        if (format == null) {
            ty = SourceType.Progressive;
            mSourceConfig = new SourceConfig(dataSource, ty);
        } else {
            switch (format) {
                case FORMAT_SS:
                    ty = SourceType.Smooth;
                    mSourceConfig = new SourceConfig(dataSource, ty);
                    break;
                case FORMAT_DASH:
                    ty = SourceType.Dash;
                    mSourceConfig = new SourceConfig(dataSource, ty);
                    break;
                case FORMAT_HLS:
                    ty = SourceType.Hls;
                    mSourceConfig = new SourceConfig(dataSource, ty);
                    break;
                case FORMAT_OTHER:
                default:
                    ty = SourceType.Progressive;
                    mSourceConfig = new SourceConfig(dataSource, ty);
                    break;
            }
        }
        player.load(mSourceConfig);
        player.play();
    }

    private static boolean isHTTP(Uri uri) {
        boolean result = false;
        if (uri != null && uri.getScheme() != null) {
            String scheme = uri.getScheme();
            result = scheme.equals("http") || scheme.equals("https");
        }
        return result;
    }

    private void onActive(PlayerEvent.Active active) {
        System.out.println();
    }

    private void onDurationChanged(SourceEvent.DurationChanged durationChanged) {
        System.out.println();
    }

    private void onMetadata(PlayerEvent.Metadata metadata) {
        System.out.println();
    }

    private void onPaused(PlayerEvent.Paused paused) {
        System.out.println();
    }

    private void onPlay(PlayerEvent.Play play) {
        System.out.println();
    }

    private void onPlaybackFinished(PlayerEvent.PlaybackFinished playbackFinished) {
        Map<String, Object> event = new HashMap<>();
        event.put("event", "completed");
        sinkSuccess(event);
    }


    private void onPlayerEventError(PlayerEvent.Error error) {
        sinkError("VideoError", "Video player had error " + error.getMessage(), error);
    }

    private void onPlayerSourceEventError(SourceEvent.Error error) {
        sinkError("VideoError", "Video player had error " + error.getMessage(), error);
    }

    /**
     * Only the first Ready is reported. isInitialized is set before sendInitialized and
     * sendResolutionUpdate because both return without sending while it is false.
     */
    private void onReady(PlayerEvent.Ready ready) {
        if (!isInitialized) {
            isInitialized = true;
            sendInitialized();
            sendResolutionUpdate();
        }
    }

    private void onSeeked(PlayerEvent.Seeked seeked) {
        System.out.println();
    }

    private void onSourceLoaded(SourceEvent.Loaded loaded) {
        System.out.println();
    }

    private void onStallEnd(PlayerEvent.StallEnded stallEnded) {
        System.out.println();
    }

    private void onStallStarted(PlayerEvent.StallStarted stallStarted) {
        System.out.println();
    }

    private void onTimeChanged(PlayerEvent.TimeChanged timeChanged) {
        _liveDuration = (long) (timeChanged.getTime() * 1000);
    }

    private void onVideoSizeChanged(PlayerEvent.VideoSizeChanged durationChanged) {
        System.out.println();
    }

    /**
     * Must pass the same listener objects that setupVideoPlayer gave to on(); a listener added
     * there but not removed here stays attached.
     */
    private void removePlayerListener() {
        player.off(onTimeChangedListener);
        player.off(onSourceLoadedListener);
        player.off(onPlayListener);
        player.off(onPausedListener);
        player.off(onStallEndedListener);
        player.off(onSeekedListener);
        player.off(onPlaybackFinishedListener);
        player.off(onReadyListener);
        player.off(onPlayerError);
        player.off(onSourceError);
        player.off(onDurationChanged);
        player.off(onActive);
        player.off(onVideoSizeChanged);
        player.off(onStallStarted);
        player.off(onMetadata);
    }

    @Override
    public void dispose() {
        // The player is stopped only after Ready has set isInitialized; listeners come off while
        // player is still set, and destroy runs last and leaves player null.
        if (isInitialized) {
            player.onStop();
        }
        removePlayerListener();
        textureEntry.release();
        eventChannel.setStreamHandler(null);
        if (surface != null) {
            surface.release();
        }
        if (player != null) {
            player.destroy();
            player = null;
        }
    }

    /**
     * Converts the player's duration from seconds to milliseconds, so 90.5 s gives 90500.
     */
    public long getLiveCurrentDuration() {
        return (long) (player.getDuration() * 1000);
    }

    @Override
    public long getPosition() {
        Log.e("bitmovin position", String.valueOf(player.getCurrentTime() * 1000));
        return (long) (player.getCurrentTime() * 1000);
    }

    @Override
    public boolean inLive() {
        return player.isLive();
    }

    @Override
    public void pause() {
        // Guarded so pause and play are only issued when the player is not already in that state.
        if (!player.isPaused()) {
            player.pause();
        }
    }

    @Override
    public void play() {
        if (!player.isPlaying()) {
            player.play();
        }
    }

    @Override
    public void seekTo(int location) {
        // location is in milliseconds and the player seeks in seconds, so 1500 becomes 1.5. A
        // playing player is paused around the seek and then resumed, while a paused one stays
        // paused.
        if (player.isPlaying()) {
            player.pause();
            player.seek(location / 1000.0);
            player.play();
        } else {
            player.seek(location / 1000.0);
        }
    }

    @Override
    public void sendBufferingUpdate() {
        // Reports a single buffered range of [0, 0] under "values"; no buffer data is read from
        // the player.
        eventSendBufferingUpdate.put("event", "bufferingUpdate");
        List<?> range = Arrays.asList(0, 0);
        eventSendBufferingUpdate.put("values", Collections.singletonList(range));
        sinkSuccess(eventSendBufferingUpdate);
    }

    @Override
    public void sendInitialized() {
        // Sends only after Ready. Duration goes out in whole milliseconds cast to int; width,
        // height and a fixed rotation of 0 are added only when playback video data exists and both
        // sides are positive.
        if (isInitialized) {
            Map<String, Object> event = new HashMap<>();
            event.put("event", "initialized");
            event.put("duration", (int) (player.getDuration() * 1000));
            if (player.getPlaybackVideoData() != null) {
                int width = player.getPlaybackVideoData().getWidth();
                int height = player.getPlaybackVideoData().getHeight();
                if (width > 0 && height > 0) {
                    event.put("width", width);
                    event.put("height", height);
                    event.put("rotationDegrees", 0);
                }
            }
            sinkSuccess(event);
        }
    }

    @Override
    public void sendLiveDurationUpdate() {
        eventSendLiveDurationUpdate.put("event", "liveDurationUpdate");
        eventSendLiveDurationUpdate.put("value", _liveDuration);
        // liveEnd is true whenever the player no longer reports a live stream.
        eventSendLiveDurationUpdate.put("liveEnd", !inLive());
        sinkSuccess(eventSendLiveDurationUpdate);
    }

    @Override
    public void sendResolutionUpdate() {
        // Rebuilds the quality list through resolutionNames, so setResolution matches against the
        // list from the latest call here.
        if (isInitialized) {
            eventSendResolutionUpdate.put("event", "resolutionUpdate");
            String resolutions = videoQualityBitmovin.resolutionNames();
            eventSendResolutionUpdate.put("resolutions", resolutions);
            sinkSuccess(eventSendResolutionUpdate);
        }
    }


    @Override
    public void setAudioAttributes(boolean isMixMode) {
    }

    @Override
    public void setLooping(boolean value) {
    }

    @Override
    public void setPlaybackSpeed(double speed) {
        player.setPlaybackSpeed((float) speed);
    }

    @Override
    public void setResolution(String value) {
        // value must equal a label produced by resolutionNames; a label with no match changes
        // nothing.
        videoQualityBitmovin.select(value);
    }

    @Override
    public void setVolume(double value) {
        // Scales the 0..1 Dart volume to the player's 0..255 and clamps it, so 0.5 gives 127 after
        // truncation and 1.2 gives 255.
        float bracketedValue = (float) Math.max(0.0, Math.min(255.0, value *255));
        player.setVolume((int) bracketedValue);
    }

    void setupVideoPlayer(EventChannel eventChannel, TextureRegistry.SurfaceTextureEntry textureEntry) {
        // When Dart listens, its sink becomes the delegate of the shared eventSink, and the
        // delegate is cleared on cancel.
        eventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object o, EventChannel.EventSink sink) {
                        eventSink.setDelegate(sink);
                    }

                    @Override
                    public void onCancel(Object o) {
                        eventSink.setDelegate(null);
                    }
                });

        // The surface wraps the Flutter texture's SurfaceTexture so decoded frames appear in that
        // texture; it is kept in a field so dispose can release it.
        surface = new Surface(textureEntry.surfaceTexture());
        player.setSurface(surface);

        player.on(PlayerEvent.TimeChanged.class, onTimeChangedListener);

        player.on(PlayerEvent.Play.class, onPlayListener);

        player.on(PlayerEvent.Ready.class, onReadyListener);

        player.on(PlayerEvent.Paused.class, onPausedListener);

        player.on(PlayerEvent.Seeked.class, onSeekedListener);

        player.on(PlayerEvent.Active.class, onActive);

        player.on(PlayerEvent.PlaybackFinished.class, onPlaybackFinishedListener);

        player.on(PlayerEvent.Error.class, onPlayerError);

        player.on(PlayerEvent.VideoSizeChanged.class, onVideoSizeChanged);

        player.on(PlayerEvent.StallEnded.class, onStallEndedListener);

        player.on(PlayerEvent.StallStarted.class, onStallStarted);

        player.on(PlayerEvent.Metadata.class, onMetadata);

        player.on(SourceEvent.Loaded.class, onSourceLoadedListener);

        player.on(SourceEvent.DurationChanged.class, onDurationChanged);

        player.on(SourceEvent.Error.class, onSourceError);
    }
}
