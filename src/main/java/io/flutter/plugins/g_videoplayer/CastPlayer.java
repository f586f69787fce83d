package io.flutter.plugins.g_videoplayer;

import app.cast.SeekOptions;
import app.cast.media.Coordinator;
import app.cast.media.RemoteCommand;
import app.cast.media.RemoteDoubleCommand;
import app.cast.media.RemoteMediaChannel;
import app.cast.media.ValueProvider;
import app.cast.session.CastSession;
import app.cast.session.SessionListener;
import app.cast.session.SessionManager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.internal.q_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mirrors controls to a cast receiver while a remote client is connected. The wrapped local player
 * keeps seek, volume, looping and speed state so playback can return to it in endSession.
 */
public class CastPlayer extends LssPlayer implements SessionListener<CastSession>, ResultCallback<Coordinator> {

    private SessionManager sessionManager;
    private LssPlayer internal;
    private TextTrackStyle style;
    @Nullable private RemoteMediaChannel remoteMediaClient;

    /**
     * Takes over the local player's settings and event sink, builds a subtitle style from the
     * system captioning preferences, pauses local playback and then listens for session events.
     */
    public CastPlayer(@NonNull LssPlayer internal, @NonNull SessionManager sessionManager) {
        super(
                internal.context,
                internal.eventChannel,
                internal.dataSource,
                internal.formatHint,
                internal.isLive,
                internal.textureId,
                internal.httpHeaders,
                internal.options,
                internal.playInBackground
        );
        this.internal = internal;
        this.eventSink = internal.eventSink;
        this.sessionManager = sessionManager;

        final Context context = this.context;
        final TextTrackStyle style = new TextTrackStyle();
        CaptioningManager captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        if (captioningManager != null) {
            style.f = captioningManager.getFontScale();
            CaptioningManager.CaptionStyle userStyle = captioningManager.getUserStyle();
            style.h = userStyle.backgroundColor;
            style.g = userStyle.foregroundColor;

            // Other edge types, such as raised or depressed, fall back to 0, the same as no edge.
            switch (userStyle.edgeType) {
                case 0: // no edge
                default:
                    style.s(0);
                    break;
                case 1: // outline
                    style.s(1);
                    break;
                case 2: // drop shadow
                    style.s(2);
                    break;
            }
            style.j = userStyle.edgeColor;

            final Typeface typeface = userStyle.getTypeface();
            if (typeface != null) {
                // Only the three stock typefaces are recognised; any other typeface gets 0, the
                // same as sans serif.
                if (Typeface.MONOSPACE.equals(typeface)) {
                    style.b0(1);
                } else if (Typeface.SANS_SERIF.equals(typeface)) {
                    style.b0(0);
                } else if (Typeface.SERIF.equals(typeface)) {
                    style.b0(2);
                } else {
                    style.b0(0);
                }
                boolean bold = typeface.isBold();
                boolean italic = typeface.isItalic();
                // The style value is 0 for plain, 1 for bold, 2 for italic and 3 for both.
                if (bold && italic) {
                    style.c0(3);
                } else if (bold) {
                    style.c0(1);
                } else if (italic) {
                    style.c0(2);
                } else {
                    style.c0(0);
                }
            }
        }

        // The values just read from backgroundColor and getFontScale are replaced here by
        // half-transparent black (alpha 128 of 255) and 0.6.
        this.style = style;
        this.style.h = Color.argb(128, 0, 0, 0);
        this.style.f = 0.6f;

        // The local player is paused before any session starts; endSession resumes it only if the
        // receiver is playing.
        internal.pause();

        // Registering last means no session callback can arrive before the fields above are set.
        this.sessionManager.addSessionManagerListener(this);
    }

    public void onSessionResuming(@NonNull CastSession castSession, @NonNull String s) {
    }

    /**
     * A resumed session only restores the client. The media is not loaded again, unlike in
     * onSessionStarted.
     */
    public void onSessionResumed(@NonNull CastSession castSession, boolean b) {
        remoteMediaClient = castSession.getRemoteMediaClient();
    }

    public void onSessionResumeFailed(@NonNull CastSession castSession, int i) {
    }

    public void onSessionStarting(@NonNull CastSession castSession) {
    }

    /**
     * Loads the local stream on the receiver with autoplay, starting at the local position, and
     * then reports castingUpdate with isCasting true. The event is sent even if the load cannot be
     * sent.
     */
    public void onSessionStarted(@NonNull CastSession castSession, @NonNull String s) {
        this.remoteMediaClient = castSession.getRemoteMediaClient();
        String mediaUrl = dataSource;
        int streamType = ((internal.isLive) ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED);
        if (streamType < MediaInfo.STREAM_TYPE_INVALID || streamType > MediaInfo.STREAM_TYPE_LIVE) {
            throw new IllegalArgumentException("invalid stream type");
        }
        long mDuration = internal.getDuration();
        // Any negative duration other than UNKNOWN_DURATION throws before the MediaInfo is built.
        if (mDuration < 0 && mDuration != MediaInfo.UNKNOWN_DURATION) {
            throw new IllegalArgumentException("Invalid stream duration");
        }
        final MediaInfo mediaInfo = new MediaInfo(
                mediaUrl,
                streamType,
                null,
                null,
                mDuration,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                -1,
                null,
                null,
                "mpeg2_ts",
                "mpeg2_ts"
        );
        final MediaLoadRequestData mediaLoadRequestData = new MediaLoadRequestData(
                mediaInfo,
                null,
                true,                           // autoplay
                internal.getPosition(),         // start position
                1.0,                            // playback rate
                null,
                null,
                null,
                null,
                null,
                null,
                0
        );
        final RemoteMediaChannel remoteMediaClient = this.remoteMediaClient;
        q_2.e("Must be called from the main thread.");
        final BasePendingResult pendingResult;
        // A failed result is still created when requests can't be sent, so setResultCallback is
        // reached on both paths.
        if (!remoteMediaClient.canSendRequests()) {
            pendingResult = RemoteMediaChannel.createFailedResult();
        } else {
            final ValueProvider loadRequest = new ValueProvider(remoteMediaClient, mediaLoadRequestData, 2);
            RemoteMediaChannel.execute(loadRequest);
            pendingResult = loadRequest;
        }
        // onResult may then re-apply the local subtitle choice and scale to the receiver.
        pendingResult.setResultCallback(this);
        Map<String, Object> map = new HashMap<>();
        map.put("event", "castingUpdate");
        map.put("isCasting", true);
        sinkSuccess(map);
    }

    public void onSessionStartFailed(@NonNull CastSession castSession, int i) {
    }

    public void onSessionEnding(@NonNull CastSession castSession) {
    }

    /**
     * Once the client is cleared, every remote call below does nothing until a session starts or
     * resumes.
     */
    public void onSessionEnded(@NonNull CastSession castSession, int i) {
        this.remoteMediaClient = null;
    }

    public void onSessionSuspended(@NonNull CastSession castSession, int i) {
        this.remoteMediaClient = null;
    }

    /**
     * Does nothing without a client. When requests can't be sent, the failed result is discarded,
     * so the command is dropped without notice.
     */
    @Override
    public void pause() {
        if (remoteMediaClient == null) {
            return;
        }
        q_2.e("Must be called from the main thread.");
        if (!remoteMediaClient.canSendRequests()) {
            RemoteMediaChannel.createFailedResult();
        } else {
            RemoteMediaChannel.execute(new RemoteCommand(remoteMediaClient, 4));
        }
    }

    /**
     * This uses the same guard as pause.
     */
    @Override
    public void play() {
        if (remoteMediaClient == null) {
            return;
        }
        q_2.e("Must be called from the main thread.");
        if (!remoteMediaClient.canSendRequests()) {
            RemoteMediaChannel.createFailedResult();
        } else {
            RemoteMediaChannel.execute(new RemoteCommand(remoteMediaClient, 6));
        }
    }

    @Override
    public void dispose() {
        // The local player is disposed first, even when no client is connected.
        this.internal.dispose();
        if (remoteMediaClient == null) {
            return;
        }
        q_2.e("Must be called from the main thread.");
        if (!remoteMediaClient.canSendRequests()) {
            RemoteMediaChannel.createFailedResult();
        } else {
            RemoteMediaChannel.execute(new RemoteCommand(remoteMediaClient, 5));
        }
    }

    /**
     * isPlaying and getPosition are read before the listener is removed, while the client is still
     * set. The receiver's position is narrowed to int, and a cast that isn't playing restarts
     * locally from 0.
     */
    public void endSession(boolean stop) {
        // Hand playback back to the local player at the cast position.
        if (isPlaying()) {
            internal.seekTo((int) getPosition());
            internal.play();
        } else {
            internal.seekTo(0);
        }

        if (stop) {
            sessionManager.endCurrentSession(true);
        }
        // The listener is removed whether or not the session is ended, so later session events no
        // longer reach this player.
        sessionManager.removeSessionManagerListener(this);
        Map<String, Object> map = new HashMap<>();
        map.put("event", "castingUpdate");
        map.put("isCasting", false);
        // The event is sent last, after the local player has taken over.
        sinkSuccess(map);
    }

    public LssPlayer getInternalPlayer() {
        return internal;
    }

    /**
     * The local player seeks and pauses even while casting, which keeps it ready for hand-back.
     */
    @Override
    public void seekTo(int location) {
        internal.seekTo(location);
        internal.pause();
        if (remoteMediaClient == null) {
            return;
        }
        SeekOptions mediaSeekOptions = new SeekOptions(location, false);
        remoteMediaClient.seek(mediaSeekOptions);
    }

    @Override
    public boolean isPlaying() {
        // Reports only the receiver's state, and false when no client is connected, whatever the
        // local player is doing.
        if (remoteMediaClient == null) {
            return false;
        }
        return remoteMediaClient.isPlaying();
    }

    @Override
    public void setVolume(double volume) {
        // The local player is always updated first, which is why getVolume can read the local
        // value.
        internal.setVolume(volume);
        if (remoteMediaClient == null) {
            return;
        }
        q_2.e("Must be called from the main thread.");
        if (!remoteMediaClient.canSendRequests()) {
            RemoteMediaChannel.createFailedResult();
        } else {
            RemoteMediaChannel.execute(new RemoteDoubleCommand(remoteMediaClient, volume, 0));
        }
    }

    @Override
    public double getVolume() {
        return internal.getVolume();
    }

    @Override
    public void setLooping(boolean looping) {
        // Local looping is set first, then the same guard as pause applies.
        internal.setLooping(looping);
        if (remoteMediaClient == null) {
            return;
        }
        q_2.e("Must be called from the main thread.");
        if (!remoteMediaClient.canSendRequests()) {
            RemoteMediaChannel.createFailedResult();
        } else {
            RemoteMediaChannel.execute(new RemoteCommand(remoteMediaClient, 2));
        }
    }

    @Override
    public void setPlaybackSpeed(double value) {
        // The local speed is set first, then the same guard as setVolume applies.
        internal.setPlaybackSpeed(value);
        if (remoteMediaClient == null) {
            return;
        }
        q_2.e("Must be called from the main thread.");
        if (!remoteMediaClient.canSendRequests()) {
            RemoteMediaChannel.createFailedResult();
        } else {
            RemoteMediaChannel.execute(new RemoteDoubleCommand(remoteMediaClient, value, 1));
        }
    }

    @Override
    public boolean inLive() {
        return internal.inLive();
    }

    @Override
    public void setPlayerView(ViewGroup view) {
        internal.setPlayerView(view);
    }

    @Override
    public void setResolution(String resolution) {
        internal.setResolution(resolution);
    }

    @Override
    public void setSubtitle(String subtitle) {
        if (remoteMediaClient == null) {
            return;
        }
        // A null subtitle becomes the string "null". After case folding, it then matches a track
        // whose subLang is null.
        if (subtitle == null)  {subtitle = "null";}
        String lang = subtitle.toLowerCase();
        final List<MediaTrack> activeTracks = (List<MediaTrack>) remoteMediaClient.getMediaInfo().k;
        // Only the first track whose subLang matches is activated; with no match, nothing is sent.
        for (MediaTrack track : activeTracks) {
            String subLang = track.k;
            if (subLang == null) {subLang = "null";}
            subLang = subLang.toLowerCase();
            if (subLang.equals(lang)) {
                q_2.e("Must be called from the main thread.");
                if (!remoteMediaClient.canSendRequests()) {
                    RemoteMediaChannel.createFailedResult();
                } else {
                    RemoteMediaChannel.execute(new ValueProvider(remoteMediaClient, new long[] {track.f}, 4));
                }
                return;
            }
        }
    }

    @Override
    public void setSubtitleScale(int subtitleScale) {
        // The superclass receives the unclamped value.
        super.setSubtitleScale(subtitleScale);
        // The value is clamped to 0..3, so the stored result runs from 0.3 at 0 to 1.3 at 3; for
        // example, 2 gives 2/3 + 0.3 ≈ 0.97.
        if (subtitleScale < 0) {
            subtitleScale = 0;
        } else if (subtitleScale > 3) {
            subtitleScale = 3;
        }
        style.f = ((float) subtitleScale/3.00f + 0.3f);

        if (remoteMediaClient == null) {
            return;
        }
        q_2.e("Must be called from the main thread.");
        if (!remoteMediaClient.canSendRequests()) {
            RemoteMediaChannel.createFailedResult();
        } else {
            RemoteMediaChannel.execute(new ValueProvider(remoteMediaClient, style, 0));
        }
    }

    /**
     * Receives the result of the load request from onSessionStarted. When the status check passes,
     * the local player's subtitle and scale are sent to the receiver.
     */
    public void onResult(@NonNull Coordinator coordinator) {
        if (coordinator.getStatus().s()) {
            setSubtitle(internal.subtitle);
            setSubtitleScale(internal.subtitleScale);
        }
    }

    /**
     * @see LssPlayer#sendBufferingUpdate()
     */
    @Override
    public void sendBufferingUpdate() {
        // Events come from the local player, even while casting.
        internal.sendBufferingUpdate();
    }

    /**
     * @see LssPlayer#sendResolutionUpdate()
     */
    @Override
    public void sendResolutionUpdate() {
        internal.sendResolutionUpdate();
    }

    /**
     * @see LssPlayer#sendAudioUpdate()
     */
    @Override
    public void sendAudioUpdate() {
        internal.sendAudioUpdate();
    }

    /**
     * @see LssPlayer#sendLiveDurationUpdate()
     */
    @Override
    public void sendLiveDurationUpdate() {
        internal.sendLiveDurationUpdate();
    }

    /**
     * @see LssPlayer#sendInitialized()
     */
    @Override
    public void sendInitialized() {
        internal.sendInitialized();
    }

    /**
     * @see LssPlayer#setAudioAttributes(boolean)
     */
    @Override
    public void setAudioAttributes(boolean mixWithOthers) {
        internal.setAudioAttributes(mixWithOthers);
    }

    /**
     * @see LssPlayer#getPosition()
     */
    @Override
    public long getPosition() {
        // The receiver's position is used only while it reports PLAYER_STATE_PLAYING. Other states
        // fall back to the local position, which seekTo keeps in step.
        if (remoteMediaClient == null) {
            return internal.getPosition();
        }
        return (remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) ? remoteMediaClient.getApproximateStreamPosition() : internal.getPosition();
    }


    /**
     * @see LssPlayer#destroyVideoAds()
     */
    @Override
    public void destroyVideoAds() {
    }

    /**
     * Ad calls are ignored by this player.
     */
    @Override
    public void showVideoAds(String adTagUri) {
    }
}
