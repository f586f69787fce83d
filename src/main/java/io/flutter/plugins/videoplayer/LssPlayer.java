/*
 * Defines the player contract the plugin calls and the state its implementations share. The
 * constructor keeps the event channel, texture entry, options and live flag, while subclasses
 * create the engine and implement the abstract controls and send methods. Events go out through
 * sinkSuccess and sinkError, which post to the main thread before writing to the shared eventSink.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugins.g_videoplayer.QueuingEventSink;
import io.flutter.plugins.g_videoplayer.VideoPlayerOptions;
import io.flutter.view.TextureRegistry;

import java.util.Map;

abstract class LssPlayer {

    /**
     * Format strings that subclasses match to choose a streaming source type.
     */
    public static final String FORMAT_SS = "ss";
    public static final String FORMAT_HLS = "hls";
    public static final String FORMAT_DASH = "dash";
    public static final String FORMAT_OTHER = "other";

    /**
     * Static, so every player instance posts to the same main-looper handler.
     */
    private static final Handler _mainHandler = new Handler(Looper.getMainLooper());
    Surface surface;
    /**
     * One sink per player; a subclass sets its delegate when Dart starts listening.
     */
    final QueuingEventSink eventSink = new QueuingEventSink();
    /**
     * Set by a subclass once the media is ready; the send methods stay silent until then.
     */
    boolean isInitialized = false;
    boolean isLive = false;
    boolean firstPosition = true;

    EventChannel eventChannel;
    TextureRegistry.SurfaceTextureEntry textureEntry;
    VideoPlayerOptions options;

    /**
     * Context, data source, format and headers are not stored here; a subclass uses them in its
     * own constructor.
     */
    LssPlayer(Context context, EventChannel eventChannel, TextureRegistry.SurfaceTextureEntry textureEntry, String dataSource, String format, boolean isLive, Map<String, String> httpHeaders, VideoPlayerOptions options) {
        this.eventChannel = eventChannel;
        this.textureEntry = textureEntry;
        this.options = options;
        this.isLive = isLive;
    }

    public abstract void dispose();

    public abstract void seekTo(int value);

    public abstract void play();

    public abstract void pause();

    public abstract void setLooping(boolean value);

    public abstract long getPosition();

    public abstract void setVolume(double value);

    public abstract void setPlaybackSpeed(double value);

    public abstract boolean inLive();

    public abstract void setResolution(String value);

    public abstract void sendBufferingUpdate();

    public abstract void sendInitialized();

    public abstract void sendLiveDurationUpdate();

    public abstract void sendResolutionUpdate();

    public abstract void setAudioAttributes(boolean useMixMode);

    /**
     * Posts instead of writing directly so events reach the sink on the main thread, whatever
     * thread the engine callback ran on.
     */
    void sinkSuccess(Object event) {
        _mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        eventSink.success(event);
                    }
                }
        );
    }

    void sinkError(String code, String message, Object data) {
        _mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        eventSink.error(code, message, data);
                    }
                }
        );
    }

    private static boolean isHTTP(Uri uri) {
        boolean result = false;
        if (uri != null && uri.getScheme() != null) {
            String scheme = uri.getScheme();
            result = scheme.equals("http") || scheme.equals("https");
        }
        return result;
    }
}
