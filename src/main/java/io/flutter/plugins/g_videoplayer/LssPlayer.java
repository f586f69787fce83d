/*
 * Abstract base for the plugin's players. It holds the source settings passed to the constructor
 * (URI, format hint, live flag, texture id, headers, options and background-play flag) and
 * declares the playback, track, ad and event operations that each concrete player implements.
 * Events reach Flutter through eventSink, and sinkSuccess and sinkError post their event to the
 * main looper, so a subclass may report from any thread. setSubtitle is the concrete method that
 * both stores state and emits an event.
 */
package io.flutter.plugins.g_videoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

abstract class LssPlayer {

    /**
     * Values for formatHint. The plugin's create passes the supplied hint through unchanged, and
     * asset sources get null instead.
     */
    public static final String FORMAT_SS = "ss";
    public static final String FORMAT_DASH = "dash";
    public static final String FORMAT_HLS = "hls";
    public static final String FORMAT_OTHER = "other";

    /**
     * A single handler on the main looper, shared by all players, runs the posted sink calls.
     */
    private static final Handler _mainHandler = new Handler(Looper.getMainLooper());

    Context context;
    EventChannel eventChannel;
    String dataSource;
    String formatHint;
    boolean isLive;
    long textureId;
    Map<String, String> httpHeaders;
    VideoPlayerOptions options;
    /**
     * Each player gets its own sink, and sinkSuccess and sinkError write to it only from the main
     * thread.
     */
    protected QueuingEventSink eventSink = new QueuingEventSink();
    /**
     * Starts at 1, and setSubtitleScale replaces it as given, with no range check here.
     */
    int subtitleScale = 1;
    String subtitle;
    boolean isInitialized = false;
    boolean firstPosition = true;
    /**
     * The plugin's lifecycle observer reads this flag. When it is true, pausing the activity
     * leaves playback running.
     */
    final boolean playInBackground;


    public LssPlayer(
        Context context,
        EventChannel eventChannel,
        String dataSource,
        String formatHint,
        boolean isLive,
        long textureId,
        Map<String, String> httpHeaders,
        VideoPlayerOptions options,
        boolean playInBackground
    ) {
        this.context = context;
        this.dataSource = dataSource;
        this.formatHint = formatHint;
        this.eventChannel = eventChannel;
        this.httpHeaders = httpHeaders;
        this.options = options;
        this.isLive = isLive;
        this.textureId = textureId;
        this.playInBackground = playInBackground;
    }

    private static boolean isHTTP(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return scheme.equals("http") || scheme.equals("https");
    }

    public abstract boolean inLive();

    public abstract long getPosition();

    /**
     * Returns 0 for players that do not override it.
     */
    public long getDuration() {
        return 0L;
    }

    public abstract boolean isPlaying();

    public abstract double getVolume();

    public abstract void seekTo(int location);

    public abstract void play();

    public abstract void pause();

    public abstract void setLooping(boolean value);

    public abstract void setVolume(double value);

    public abstract void setPlaybackSpeed(double value);

    public abstract void setAudioAttributes(boolean isAmbient);

    public abstract void sendBufferingUpdate();

    public abstract void sendLiveDurationUpdate();

    public abstract void sendInitialized();

    public abstract void sendResolutionUpdate();

    public abstract void setResolution(String resolution);

    /**
     * Emits a map such as {event: subtitleUpdate, subtitle: "..."}. A null subtitle is sent as a
     * null value.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        Map<String, Object> event = new HashMap<>();
        event.put("event", "subtitleUpdate");
        event.put("subtitle", this.subtitle);
        sinkSuccess(event);
    }

    public void setSubtitleScale(int subtitleScale) {
        this.subtitleScale = subtitleScale;
    }

    public abstract void showVideoAds(String videoAdsUrl);

    public abstract void destroyVideoAds();

    public abstract void sendAudioUpdate();

    /**
     * Posting keeps sink calls on the main thread. The event is delivered later, not before this
     * method returns.
     */
    public void sinkError(final String code, final String message, final Object details) {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                eventSink.error(code, message, details);
            }
        });
    }

    public void sinkSuccess(final Object event) {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                eventSink.success(event);
            }
        });
    }

    public abstract void dispose();

    /**
     * Does nothing by default. The plugin's platform-view factory passes a new FrameLayout here
     * for the player registered under the view's id.
     */
    public void setPlayerView(ViewGroup container) {}
}
