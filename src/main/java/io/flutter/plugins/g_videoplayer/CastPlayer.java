/*
 * Moves playback of a local LssPlayer onto a cast receiver. The constructor copies the local
 * player's settings into the superclass, builds a caption style from the device's captioning
 * preferences, pauses the local player and listens for cast sessions. On session start, the same
 * source loads on the receiver at the local position and a castingUpdate event reports casting; a
 * successful load makes onResult apply the local subtitle and scale. Seek, volume, looping and
 * speed reach the local player and, while remoteMediaClient is set, the receiver. Play, pause and
 * subtitle choice reach the receiver only.
 */
package io.flutter.plugins.g_videoplayer;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CastPlayer extends LssPlayer implements SessionManagerListener<CastSession>, ResultCallback<RemoteMediaClient.MediaChannelResult> {

    private SessionManager sessionManager;
    /**
     * The local player: it keeps the media source, handles views and resolution, and takes
     * playback back when casting ends.
     */
    private LssPlayer internal;
    /**
     * Caption style sent to the receiver; setSubtitleScale changes its font scale.
     */
    private TextTrackStyle style;
    /**
     * Set when a session starts or resumes, and cleared when it ends or is suspended; while it is
     * null, every remote call is skipped.
     */
    @Nullable private RemoteMediaClient remoteMediaClient;

    public CastPlayer(@NonNull LssPlayer internal, @NonNull SessionManager sessionManager) {
        // The superclass gets the local player's source, channel and options, so fields such as
        // dataSource and isLive read the same through this object.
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
        // Sharing the event sink lets casting events reach the same listener as the local player's
        // events.
        this.eventSink = internal.eventSink;
        this.sessionManager = sessionManager;

        final Context context = this.context;
        final TextTrackStyle style = new TextTrackStyle();
        CaptioningManager captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        // Without a captioning service, the style keeps the TextTrackStyle defaults apart from the
        // fixed values set below.
        if (captioningManager != null) {
            style.setFontScale(captioningManager.getFontScale());
            CaptioningManager.CaptionStyle userStyle = captioningManager.getUserStyle();
            style.setBackgroundColor(userStyle.backgroundColor);
            style.setForegroundColor(userStyle.foregroundColor);

            // Other edge types, such as raised or depressed, fall back to no edge.
            switch (userStyle.edgeType) {
                case CaptioningManager.CaptionStyle.EDGE_TYPE_NONE:
                default:
                    style.setEdgeType(TextTrackStyle.EDGE_TYPE_NONE);
                    break;
                case CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE:
                    style.setEdgeType(TextTrackStyle.EDGE_TYPE_OUTLINE);
                    break;
                case CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW:
                    style.setEdgeType(TextTrackStyle.EDGE_TYPE_DROP_SHADOW);
                    break;
            }
            style.setEdgeColor(userStyle.edgeColor);

            final Typeface typeface = userStyle.getTypeface();
            if (typeface != null) {
                // Only the three stock typefaces are recognised; any other typeface gets sans
                // serif.
                if (Typeface.MONOSPACE.equals(typeface)) {
                    style.setFontGenericFamily(TextTrackStyle.FONT_FAMILY_MONOSPACED_SANS_SERIF);
                } else if (Typeface.SANS_SERIF.equals(typeface)) {
                    style.setFontGenericFamily(TextTrackStyle.FONT_FAMILY_SANS_SERIF);
                } else if (Typeface.SERIF.equals(typeface)) {
                    style.setFontGenericFamily(TextTrackStyle.FONT_FAMILY_SERIF);
                } else {
                    style.setFontGenericFamily(TextTrackStyle.FONT_FAMILY_SANS_SERIF);
                }
                boolean bold = typeface.isBold();
                boolean italic = typeface.isItalic();
                if (bold && italic) {
                    style.setFontStyle(TextTrackStyle.FONT_STYLE_BOLD_ITALIC);
                } else if (bold) {
                    style.setFontStyle(TextTrackStyle.FONT_STYLE_BOLD);
                } else if (italic) {
                    style.setFontStyle(TextTrackStyle.FONT_STYLE_ITALIC);
                } else {
                    style.setFontStyle(TextTrackStyle.FONT_STYLE_NORMAL);
                }
            }
        }

        this.style = style;
        // These fixed values replace the user's background colour and font scale read above: black
        // at alpha 128 of 255, so half transparent, and text at 0.6 scale.
        this.style.setBackgroundColor(Color.argb(128, 0, 0, 0));
        this.style.setFontScale(0.6f);

        // The local player is paused so it doesn't play alongside the receiver.
        internal.pause();

        // From here on, session callbacks drive the cast flow; the listener is removed only in
        // endSession.
        this.sessionManager.addSessionManagerListener(this, CastSession.class);
    }

    public void onSessionResuming(@NonNull CastSession castSession, @NonNull String s) {
    }

    /**
     * A resumed session only restores the client: unlike onSessionStarted, it loads no media and
     * sends no castingUpdate event.
     */
    public void onSessionResumed(@NonNull CastSession castSession, boolean b) {
        remoteMediaClient = castSession.getRemoteMediaClient();
    }

    public void onSessionResumeFailed(@NonNull CastSession castSession, int i) {
    }

    public void onSessionStarting(@NonNull CastSession castSession) {
    }

    public void onSessionStarted(@NonNull CastSession castSession, @NonNull String s) {
        this.remoteMediaClient = castSession.getRemoteMediaClient();
        String mediaUrl = dataSource;
        // Example: a live source loads as a live stream and any other source as buffered, in both
        // cases with the local duration.
        int streamType = ((internal.isLive) ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED);
        long mDuration = internal.getDuration();
        // The builder throws on a negative duration other than UNKNOWN_DURATION.
        final MediaInfo mediaInfo = new MediaInfo.Builder(mediaUrl)
                .setStreamType(streamType)
                .setStreamDuration(mDuration)
                .setHlsSegmentFormat("mpeg2_ts")
                .setHlsVideoSegmentFormat("mpeg2_ts")
                .build();
        // Together with the pause in the constructor, this continues playback on the receiver from
        // where the local player left off.
        final MediaLoadRequestData mediaLoadRequestData = new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)                          // autoplay
                .setCurrentTime(internal.getPosition())     // start position
                .setPlaybackRate(1.0)                       // playback rate
                .build();
        // A failed result comes back when requests can't be sent, so setResultCallback is reached
        // on both paths.
        final PendingResult<RemoteMediaClient.MediaChannelResult> pendingResult = this.remoteMediaClient.load(mediaLoadRequestData);
        // onResult, registered here, applies subtitles only after the receiver reports a
        // successful load.
        pendingResult.setResultCallback(this);
        Map<String, Object> map = new HashMap<>();
        map.put("event", "castingUpdate");
        map.put("isCasting", true);
        // This event is sent right after the load request, before its result is known.
        sinkSuccess(map);
    }

    public void onSessionStartFailed(@NonNull CastSession castSession, int i) {
    }

    public void onSessionEnding(@NonNull CastSession castSession) {
    }

    public void onSessionEnded(@NonNull CastSession castSession, int i) {
        // Clearing the client turns the remote calls into no-ops, or into local-only actions where
        // a method also drives the local player.
        this.remoteMediaClient = null;
    }

    public void onSessionSuspended(@NonNull CastSession castSession, int i) {
        this.remoteMediaClient = null;
    }

    @Override
    public void pause() {
        // Only the receiver is paused; with no client the call does nothing, and the local player
        // stays as it is.
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.pause();
    }

    @Override
    public void play() {
        // Like pause, play never touches the local player, which stays paused from the constructor
        // onward.
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.play();
    }

    @Override
    public void dispose() {
        // The local player is released first, then the receiver is stopped if a session is active;
        // the session listener stays registered.
        this.internal.dispose();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.stop();
    }

    /**
     * isPlaying and getPosition are read before the listener is removed, while the client is still
     * set. The receiver's position is narrowed to int, and a cast that isn't playing or paused
     * restarts locally from 0.
     */
    public void endSession(boolean stop) {
        // Hand playback back to the local player at the cast position.
        if (isPlaying()) {
            internal.seekTo((int) getPosition());
            internal.play();
        } else if (remoteMediaClient != null && remoteMediaClient.isPaused()) {
            // Example: a receiver paused at position 42000 seeks the local player to 42000 without
            // resuming it.
            internal.seekTo((int) getPosition());
        } else {
            internal.seekTo(0);
        }

        // Passing true to endCurrentSession also stops casting on the receiver. With stop set to
        // false, the session keeps running but this object stops listening to it.
        if (stop) {
            sessionManager.endCurrentSession(true);
        }
        sessionManager.removeSessionManagerListener(this, CastSession.class);
        Map<String, Object> map = new HashMap<>();
        map.put("event", "castingUpdate");
        map.put("isCasting", false);
        sinkSuccess(map);
    }

    public LssPlayer getInternalPlayer() {
        return internal;
    }

    @Override
    public void seekTo(int location) {
        // With no session only the local player moves, and pause keeps it from playing locally.
        internal.seekTo(location);
        internal.pause();
        if (remoteMediaClient == null) {
            return;
        }
        MediaSeekOptions mediaSeekOptions = new MediaSeekOptions.Builder().setPosition(location).build();
        remoteMediaClient.seek(mediaSeekOptions);
    }

    @Override
    public boolean isPlaying() {
        // Only the receiver's state counts: with no client this reports false, even if the local
        // player is playing.
        if (remoteMediaClient == null) {
            return false;
        }
        return remoteMediaClient.isPlaying();
    }

    @Override
    public void setVolume(double volume) {
        // The volume is stored on the local player too, which is where getVolume reads it from.
        internal.setVolume(volume);
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.setStreamVolume(volume);
    }

    @Override
    public double getVolume() {
        // Returns the local value even while casting, so a volume changed on the receiver by other
        // means isn't seen here.
        return internal.getVolume();
    }

    @Override
    public void setLooping(boolean looping) {
        internal.setLooping(looping);
        if (remoteMediaClient == null) {
            return;
        }
        // Looping maps to repeating the single loaded item or to no repeat; the null argument
        // means no custom data is sent.
        remoteMediaClient.queueSetRepeatMode(looping ? MediaStatus.REPEAT_MODE_REPEAT_SINGLE : MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
    }

    @Override
    public void setPlaybackSpeed(double value) {
        // Speed is applied to both players, and to the receiver only while a client exists.
        internal.setPlaybackSpeed(value);
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.setPlaybackRate(value);
    }

    @Override
    public boolean inLive() {
        // Live state, views and resolution always come from the local player.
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
        // A null subtitle and a track with no language both become the text null, so a null
        // subtitle picks the first text track that has no language. Example: EN lowercases to en
        // and matches a track whose language is en or En.
        if (subtitle == null)  {subtitle = "null";}
        String lang = subtitle.toLowerCase();
        final MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        // Without loaded media or a track list there is nothing to switch.
        final List<MediaTrack> activeTracks = mediaInfo == null ? null : mediaInfo.getMediaTracks();
        if (activeTracks == null) {
            return;
        }
        // Only the first text track whose subLang matches is activated; with no match, nothing is
        // sent.
        for (MediaTrack track : activeTracks) {
            if (track.getType() != MediaTrack.TYPE_TEXT) {
                continue;
            }
            String subLang = track.getLanguage();
            if (subLang == null) {subLang = "null";}
            subLang = subLang.toLowerCase();
            if (subLang.equals(lang)) {
                // The array holds only this track's id, so this is the only active track the
                // client asks for.
                remoteMediaClient.setActiveMediaTracks(new long[] {track.getId()});
                return;
            }
        }
    }

    @Override
    public void setSubtitleScale(int subtitleScale) {
        // The superclass receives the value before clamping.
        super.setSubtitleScale(subtitleScale);
        if (subtitleScale < 0) {
            subtitleScale = 0;
        } else if (subtitleScale > 3) {
            subtitleScale = 3;
        }
        // Scales 0 to 3 map to s/3 + 0.3: 0 gives 0.3, 1 about 0.63, 2 about 0.97 and 3 gives 1.3.
        // This replaces the 0.6 set in the constructor.
        style.setFontScale((float) subtitleScale/3.00f + 0.3f);

        // The style is updated even without a client, but it is sent only when one exists.
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.setTextTrackStyle(style);
    }

    public void onResult(@NonNull RemoteMediaClient.MediaChannelResult coordinator) {
        // A failed load leaves the receiver's subtitles untouched and sends no event.
        if (coordinator.getStatus().isSuccess()) {
            setSubtitle(internal.subtitle);
            setSubtitleScale(internal.subtitleScale);
        }
    }

    /**
     * @see LssPlayer#sendBufferingUpdate()
     */
    @Override
    public void sendBufferingUpdate() {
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
        // The receiver's position is used only while it reports playing, paused or buffering.
        // Other states fall back to the local position, which seekTo keeps in step.
        if (remoteMediaClient == null) {
            return internal.getPosition();
        }
        final int state = remoteMediaClient.getPlayerState();
        // Example: a receiver in the idle or unknown state yields the local position.
        return (state == MediaStatus.PLAYER_STATE_PLAYING
                || state == MediaStatus.PLAYER_STATE_PAUSED
                || state == MediaStatus.PLAYER_STATE_BUFFERING) ? remoteMediaClient.getApproximateStreamPosition() : internal.getPosition();
    }


    /**
     * @see LssPlayer#destroyVideoAds()
     */
    @Override
    public void destroyVideoAds() {
    }

    /**
     * Both ad methods do nothing, and neither call is passed to the local player.
     */
    @Override
    public void showVideoAds(String adTagUri) {
    }
}
