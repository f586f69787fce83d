/*
 * Wraps one ExoPlayer for a Flutter video view and reports its state to Dart as event maps sent
 * through eventSink. The constructor builds the player: a load control sized from the requested
 * buffer seconds, an HTTP or local data source, a quality selector that may cap height, and
 * optional Mux stats. It then prepares the player, attaches a TextureView and calls
 * setupVideoPlayer. That method registers a Player.Listener, and most events come from it:
 * buffering start and end, one burst of initialized, resolution and audio-track events on the
 * first ready state, completion and errors. showVideoAds swaps in a media item with an IMA ads
 * configuration that resumes at the saved position. While ad events keep isPlayingAd set,
 * getDuration and getPosition return the values saved before that swap.
 */
package io.flutter.plugins.g_videoplayer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import com.mux.stats.sdk.core.model.CustomerData;
import com.mux.stats.sdk.core.model.CustomerPlayerData;
import com.mux.stats.sdk.core.model.CustomerVideoData;
import com.mux.stats.sdk.muxstats.MuxStatsExoPlayer;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Video player backed by ExoPlayer; reports state to Dart through eventSink as maps with an
 * "event" key. Every public call after dispose takes the exoPlayer == null early return.
 */
class VideoPlayer extends LssPlayer {
    /**
     * This map and the other eventSend maps are kept as fields and refilled with the same keys on
     * each send, so one instance per event type is handed to eventSink again and again.
     */
    Map<String, Object> eventSendBufferingUpdate = new HashMap<String, Object>();
    Map<String, Object> eventSendLiveDurationUpdate = new HashMap<String, Object>();
    /**
     * Scratch window that getLiveCurrentDuration fills on each call; reused across calls rather
     * than allocated per call.
     */
    Timeline.Window mTimelineWindow = new Timeline.Window();
    Map<String, Object> eventSendResolutionUpdate = new HashMap<String, Object>();
    /**
     * Built in the constructor around the same DefaultTrackSelector the player uses; read by
     * sendResolutionUpdate and setResolution.
     */
    VideoQualitySelector videoQualitySelector;
    Map<String, Object> eventSendAudioTrackUpdate = new HashMap<String, Object>();
    /**
     * Receives the same DefaultTrackSelector as videoQualitySelector plus the player itself; it is
     * assigned only after prepare in the constructor.
     */
    private AudioTrackSelector audioTrackSelector;
    /**
     * Created anew by each showVideoAds call and handed to the media source factory through
     * getImaAdsLoader; null before the first ad request and after destroyVideoAds or dispose.
     */
    private ImaAdsLoader imaAdsLoader;
    /**
     * Position and duration read just before showVideoAds replaces the media item; getPosition and
     * getDuration return them while isPlayingAd is true, and savedPosition is also the start
     * position of the ad-configured item.
     */
    private long savedPosition = 0;
    private long savedDuration = 0;
    // true while an ad is playing
    private boolean isPlayingAd = false;
    /**
     * Records the last play or pause request, not ExoPlayer's own playing state; the listener's
     * onIsPlayingChanged leaves it untouched.
     */
    private boolean isPlaying = false;

    /**
     * Set only by muxMonitorStatsData; muxDestroyPlayer releases it and sets it back to null.
     */
    public MuxStatsExoPlayer muxStatsExoPlayer;

    /**
     * Created once in the constructor and set as the player's video surface; setPlayerView moves
     * it into whichever container it is given.
     */
    TextureView textureView;
    /**
     * Container supplied by setPlayerView; it also serves as the ad view, through getPlayerView,
     * for any source built with an ads configuration.
     */
    ViewGroup playerView;
    private ExoPlayer exoPlayer;
    /**
     * Starts as the constructor's isLive and is cleared when playback ends or when a live stream
     * reports error code 2000; inLive() needs both this and the inherited isLive.
     */
    boolean inLive = false;

    public VideoPlayer(
            Context context,
            EventChannel eventChannel,
            String dataSource,
            String subtitlesUrl,
            boolean isLive,
            long startAt,
            int maxHeight,
            int bufferInSeconds,
            Map<String, String> headers,
            VideoPlayerOptions options,
            Messages.MuxStatsData muxStatsData,
            boolean disabledDrm) {

        super(context, eventChannel, dataSource, subtitlesUrl, isLive, startAt, headers, options, disabledDrm);
        // A bufferInSeconds of 0 falls back to 10000 ms; for example 5 becomes 5000 ms.
        int bufferMs = bufferInSeconds * 1000;
        bufferMs = bufferMs == 0 ? 10000 : bufferMs;
        
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        // max and min keep both playback thresholds no larger than bufferMs and maxBufferMs no
        // smaller, as setBufferDurationsMs requires.
        int maxBufferMs = Math.max(10000, bufferMs);
        int bufferForPlaybackMs = Math.min(1000, bufferMs);
        int bufferForPlaybackAfterRebufferMs = Math.min(2500, bufferMs);

        // Worked values: bufferInSeconds 1 gives min 1000, max 10000, playback 1000 and
        // after-rebuffer 1000; bufferInSeconds 30 gives 30000, 30000, 1000 and 2500.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(bufferMs, maxBufferMs, bufferForPlaybackMs,
                        bufferForPlaybackAfterRebufferMs)
                .build();

        // 1 Mbps initial bitrate estimate for every network type
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context)
                .setInitialBitrateEstimate(1000000L)
                .build();

        // A maxHeight of 0 means no height cap, so the selector is built without one.
        if (maxHeight != 0) {
            videoQualitySelector = new VideoQualitySelector(trackSelector, maxHeight);
        } else {
            videoQualitySelector = new VideoQualitySelector(trackSelector);
        }
        DataSource.Factory mediaDataSourceFactory;
        Uri uri = Uri.parse(dataSource);
        // Only the exact lowercase schemes http and https get the HTTP factory, with 8 s connect
        // and read timeouts and cross-protocol redirects allowed; any other scheme, or none, goes
        // through DefaultDataSource.
        if (isHTTP(uri)) {
            DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent("ExoPlayer")
                    .setReadTimeoutMs(8000)
                    .setConnectTimeoutMs(8000)
                    .setAllowCrossProtocolRedirects(true);

            // Headers replace the factory's request map only when non-empty. A null or empty map
            // leaves it as built.
            if (headers != null && !headers.isEmpty()) {
                // Headers reach only HTTP sources; the non-HTTP branch ignores them.
                httpFactory.setDefaultRequestProperties(headers);
            }
            mediaDataSourceFactory = httpFactory;
        } else {
            mediaDataSourceFactory = new DefaultDataSource.Factory(context);
        }
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(mediaDataSourceFactory, new DefaultExtractorsFactory());
        // Both providers are method references, so the factory reads imaAdsLoader and playerView
        // when it builds a source that carries an ads configuration, not now. That is why
        // showVideoAds sets both before it calls setMediaItems.
        mediaSourceFactory.setAdsLoaderProvider(this::getImaAdsLoader);
        mediaSourceFactory.setAdViewProvider(this::getPlayerView);

        exoPlayer = new ExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .setMediaSourceFactory(mediaSourceFactory)
                .build();

        // showVideoAds builds its item the same way, adding the ads configuration.
        MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();

        exoPlayer.setMediaItems(Collections.singletonList(mediaItem));

        // Stats monitoring is attached after the player is built and before prepare;
        // muxMonitorStatsData returns early while exoPlayer is null, so it has to follow the
        // build.
        if (muxStatsData != null) {
            muxMonitorStatsData(muxStatsData);
        }

        exoPlayer.prepare();

        // The audio selector is given the built player, so it can only be created after the player
        // exists.
        audioTrackSelector = new AudioTrackSelector(trackSelector, exoPlayer);
        inLive = isLive;

        textureView = new TextureView(context);
        exoPlayer.setVideoTextureView(textureView);
        // Runs last, after the texture view is attached, because setupVideoPlayer reads exoPlayer
        // and options to add its listener and audio attributes.
        setupVideoPlayer(eventChannel);
    }

    /**
     * Returns false for a null Uri or one with no scheme. The comparison is case-sensitive, so a
     * scheme written as HTTP returns false and goes to the non-HTTP factory.
     */
    private static boolean isHTTP(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return scheme.equals("http") || scheme.equals("https");
    }

    /**
     * Ignores the requested configuration and returns whatever loader showVideoAds last stored,
     * which may be null.
     */
    private AdsLoader getImaAdsLoader(MediaItem.AdsConfiguration adsConfiguration) {
        return imaAdsLoader;
    }

    private ViewGroup getPlayerView() {
        return playerView;
    }

    /**
     * Every ad event sends a videoAdsUpdate map carrying the current isPlayingAd value. STARTED
     * sets the flag, ALL_ADS_COMPLETED clears it, and CLICKED skips the ad and adds
     * isPreRollAdsClicked. Any other event type resends the unchanged flag; for example, STARTED
     * sends event videoAdsUpdate with isPlayingAd true.
     */
    private void onAdEvent(@NonNull AdEvent adEvent) {
        Map<String, Object> eventSendImaAdUpdate = new HashMap<>();
        eventSendImaAdUpdate.put("event", "videoAdsUpdate");

        // let know that player is showing an ads
        if (adEvent.getType() == AdEvent.AdEventType.STARTED) {
            isPlayingAd = true;
        } else if (adEvent.getType() == AdEvent.AdEventType.ALL_ADS_COMPLETED) {
            isPlayingAd = false;
        } else if (adEvent.getType() == AdEvent.AdEventType.CLICKED) {
            // skip the clicked ad
            imaAdsLoader.skipAd();
            eventSendImaAdUpdate.put("isPreRollAdsClicked", true);
        }
        eventSendImaAdUpdate.put("isPlayingAd", isPlayingAd);
        eventSink.success(eventSendImaAdUpdate);
    }

    /**
     * Does nothing when no audio selector exists; otherwise delegates with the renderer index
     * unchanged.
     */
    public void clearAudioTrackSelection(int rendererId) {
        if (audioTrackSelector != null) {
            audioTrackSelector.clearAudioTrackSelection(rendererId);
        }
    }

    @Override
    public void destroyVideoAds() {
        // Clearing the flag first makes getDuration and getPosition read the live player again
        // instead of the saved values.
        isPlayingAd = false;
        if (imaAdsLoader != null) {
            imaAdsLoader.skipAd();
            imaAdsLoader.release();
            // Nulling the field makes getImaAdsLoader return null for any source built later.
            imaAdsLoader = null;
        }
    }

    // call when destroying player
    @Override
    public void dispose() {
        if (exoPlayer == null) {
            return;
        }
        // isInitialized is set on the first ready state, so a player that never became ready is
        // released without a stop call.
        if (isInitialized) {
            // stop playback and drop the current media
            exoPlayer.stop();
        }
        // Detaching the handler means Dart can no longer attach or detach a listener through
        // onListen or onCancel.
        eventChannel.setStreamHandler(null);

        if (exoPlayer != null) {
            // release the player and its resources
            exoPlayer.release();
            exoPlayer.setVideoTextureView(null);
            // Nulling exoPlayer makes a second dispose return at the first check, and it makes the
            // guarded public methods return early.
            exoPlayer = null;
        }
        if (imaAdsLoader != null) {
            imaAdsLoader.release();
            imaAdsLoader = null;
        }

        // The stats monitor is released after the player it observed.
        muxDestroyPlayer();

        if (playerView != null) {
            playerView.removeAllViews();
        }
        // textureView is still non-null here, because a repeat dispose stops at the early return.
        // The surface texture is released only when one exists and has not already been released.
        if (
                textureView.getSurfaceTexture() != null && !textureView.getSurfaceTexture().isReleased()
        ) {
            (textureView.getSurfaceTexture()).release();
        }
        playerView = null;
        textureView = null;
    }

    /**
     * Returns a new empty list when no selector exists, so callers get a list rather than null.
     */
    public List<Map<String, Object>> getAudioTracks() {
        if (audioTrackSelector == null) {
            return new ArrayList<>();
        }
        return audioTrackSelector.getAvailableAudioTracks();
    }

    /**
     * Checks run in order: a disposed player gives 0, an ad in progress gives savedDuration, live
     * mode gives the current window's duration, and otherwise it is the player's own duration,
     * which is C.TIME_UNSET while unknown.
     */
    @Override
    public long getDuration() {
        if (exoPlayer == null) {
            return 0;
        }
        if (isPlayingAd) {
            return savedDuration;
        }
        if (inLive) {
            return getLiveCurrentDuration();
        }
        return exoPlayer.getDuration();
    }

    /**
     * Reads the window of the current media item from the timeline and converts its microsecond
     * duration to milliseconds. An empty timeline gives 0.
     */
    public long getLiveCurrentDuration() {
        if (exoPlayer == null) {
            return 0;
        }
        Timeline timeline = exoPlayer.getCurrentTimeline();
        if (timeline == null || timeline.isEmpty()) {
            return 0;
        }
        timeline.getWindow(exoPlayer.getCurrentMediaItemIndex(), mTimelineWindow);
        return Util.usToMs(mTimelineWindow.durationUs);
    }

    @Override
    public long getPosition() {
        if (exoPlayer == null) {
            return 0;
        }
        if (isPlayingAd) {
            return savedPosition;
        }
        // This uses the inherited isLive, not the inLive field, so a stream that has left live
        // mode still takes this branch once.
        if (isLive) {
            // Only the first position query on a live stream seeks near the live edge. Windows
            // under 10000 ms back off 1 s and others 3 s; for example 60000 seeks to 57000 and
            // 8000 seeks to 7000. firstPosition is cleared first, so the seek happens once.
            if (firstPosition) {
                firstPosition = false;
                int remainingTime = (int) getLiveCurrentDuration();
                remainingTime = remainingTime < 10000 ? remainingTime - 1000 : remainingTime - 3000;
                seekTo(remainingTime);
                return exoPlayer.getCurrentPosition();
            }
        }
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public double getVolume() {
        if (exoPlayer == null) {
            return 0;
        }
        return exoPlayer.getVolume();
    }

    @Override
    public boolean inLive() {
        // True only while the stream was opened as live and has not since ended or hit error code
        // 2000.
        return isLive && inLive;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * A second call does nothing, because the field is nulled after release.
     */
    public void muxDestroyPlayer() {
        if (muxStatsExoPlayer != null) {
            muxStatsExoPlayer.release();
            muxStatsExoPlayer = null;
        }
    }


    public void muxMonitorStatsData(Messages.MuxStatsData mxStats) {
        if (exoPlayer == null) {
            return;
        }

        CustomerPlayerData playerData = new CustomerPlayerData();
        if (mxStats.getEnvKey() != null) {
            playerData.setEnvironmentKey(mxStats.getEnvKey());
        }
        // A missing viewer id is sent as an empty string, while the other missing string fields
        // are simply left unset.
        if (mxStats.getViewerUserId() == null) {
            playerData.setViewerUserId("");
        } else {
            playerData.setViewerUserId(mxStats.getViewerUserId());
        }
        if (mxStats.getExperimentName() != null) {
            playerData.setExperimentName(mxStats.getExperimentName());
        }

        if (mxStats.getSubPropertyId().name() != null) {
            playerData.setSubPropertyId(mxStats.getSubPropertyId().name());
        }

        if (mxStats.getPlayerName() != null) {
            playerData.setPlayerName(mxStats.getPlayerName());
        }
        // Wall-clock time in milliseconds.
        playerData.setPlayerInitTime(new Date().getTime());


        String streamType = "";
        // LIVE maps to "live" and REPLAY to "replay"; any other stream type is sent as an empty
        // string.
        if (mxStats.getVideoData().getStreamType() == Messages.MuxStatsVideoStreamType.LIVE) {
            streamType = "live";
        } else if (mxStats.getVideoData().getStreamType() == Messages.MuxStatsVideoStreamType.REPLAY) {
            streamType = "replay";
        }

        String videoCDN = "";
        // Each of the three listed CDN enum values maps to its lowercase name; any other value is
        // sent as an empty string.
        if (mxStats.getVideoData().getCdn() == Messages.MuxStatsVideoCDN.FASTLY) {
            videoCDN = "fastly";
        } else if (mxStats.getVideoData().getCdn() == Messages.MuxStatsVideoCDN.WOWZA) {
            videoCDN = "wowza";
        } else if (mxStats.getVideoData().getCdn() == Messages.MuxStatsVideoCDN.AKAMAI) {
            videoCDN = "akamai";
        }

        CustomerVideoData videoData = new CustomerVideoData();

        if (mxStats.getVideoData().getVideoId() != null) {
            videoData.setVideoId(mxStats.getVideoData().getVideoId());
        }

        if (mxStats.getVideoData().getVideoTitle() != null) {
            videoData.setVideoTitle(mxStats.getVideoData().getVideoTitle());
        }

        if (mxStats.getVideoData().getVideoSeries() != null) {
            videoData.setVideoSeries(mxStats.getVideoData().getVideoSeries());
        }

        // The duration comes from a boxed number and is passed on as a long.
        videoData.setVideoDuration(mxStats.getVideoData().getVideoDuration().longValue());

        videoData.setVideoStreamType(streamType);
        videoData.setVideoCdn(videoCDN);

        CustomerData customData = new CustomerData();
        customData.setCustomerPlayerData(playerData);
        customData.setCustomerVideoData(videoData);

        // A null env key passes the earlier check, which only skips a setter, but it makes
        // muxStats throw IllegalArgumentException. When called from the constructor, that
        // exception leaves the constructor.
        this.muxStatsExoPlayer = muxStats(mxStats.getEnvKey(), context, exoPlayer, customData);
    }

    private MuxStatsExoPlayer muxStats(
            String envKey,
            Context context,
            ExoPlayer mExoPlayer,
            CustomerData cData) {
        // The env key also names the stats player, so a null key is refused.
        if (envKey == null) {
            throw new IllegalArgumentException("playerName cannot be null");
        }
        return new MuxStatsExoPlayer(context, mExoPlayer, envKey, cData);
    }

    @Override
    public void pause() {
        if (this.exoPlayer == null) {
            return;
        }
        isPlaying = false;
        // The player stays prepared and keeps its position; only play-when-ready is turned off.
        this.exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void play() {
        if (this.exoPlayer == null) {
            return;
        }
        isPlaying = true;
        // Playback starts once the player is ready; until then it only records the request.
        this.exoPlayer.setPlayWhenReady(true);
    }

    /**
     * getPosition also uses this for the one-time live-edge seek.
     */
    @Override
    public void seekTo(int location) {

        if (this.exoPlayer == null) {
            return;
        }
        // Seeks within the current media item, in milliseconds.
        this.exoPlayer.seekTo(this.exoPlayer.getCurrentMediaItemIndex(), location);
    }

    /**
     * Does nothing when no audio selector exists; the three indices pass through unchanged.
     */
    public void selectAudioTrack(int rendererId, int groupIndex, int trackIndex) {
        if (audioTrackSelector != null) {
            audioTrackSelector.selectAudioTrack(rendererId, groupIndex, trackIndex);
        }
    }

    @Override
    public void sendAudioUpdate() {
        if (exoPlayer == null) {
            return;
        }

        this.eventSendAudioTrackUpdate.put("event", "audioTrackUpdate");
        audioTrackSelector.getAvailableAudioTracks();
        // The audioTracks value is the list from getAudioTracks, sent in the reused audio event
        // map.
        this.eventSendAudioTrackUpdate.put("audioTracks", this.getAudioTracks());
        eventSink.success(eventSendAudioTrackUpdate);
    }

    @Override
    public void sendBufferingUpdate() {
        if (this.exoPlayer == null) {
            return;
        }
        this.eventSendBufferingUpdate.put("event", "bufferingUpdate");
        // The buffered position is reported as one range starting at 0.
        long bufferedPosition = this.exoPlayer.getBufferedPosition();
        // For example, a buffered position of 12000 ms is sent as values [[0, 12000]].
        List<? extends Number> range = Arrays.asList(0, bufferedPosition);
        this.eventSendBufferingUpdate.put("values", Collections.singletonList(range));

        eventSink.success(this.eventSendBufferingUpdate);
    }

    @Override
    public void sendInitialized() {
        if (exoPlayer == null) {
            return;
        }
        Map<String, Object> initializedEvent = new HashMap<>();
        initializedEvent.put("event", "initialized");
        initializedEvent.put("duration", getDuration());
        // This reads ExoPlayer's own ad state, which is separate from the isPlayingAd field that
        // IMA ad events set.
        initializedEvent.put("isPlayingAd", exoPlayer.isPlayingAd());

        // Width, height and rotation are included only when a video format is known; with no video
        // format the event carries only event, duration and isPlayingAd.
        if (exoPlayer.getVideoFormat() != null) {
            Format videoFormat = exoPlayer.getVideoFormat();
            int width = videoFormat.width;
            int height = videoFormat.height;
            int rotationDegrees = videoFormat.rotationDegrees;
            // Switch the width/height if video was taken in portrait mode
            if (rotationDegrees == 90 || rotationDegrees == 270) {
                width = exoPlayer.getVideoFormat().height;
                height = exoPlayer.getVideoFormat().width;
            }
            initializedEvent.put("width", width);
            initializedEvent.put("height", height);
            initializedEvent.put("rotationDegrees", rotationDegrees);
        }
        eventSink.success(initializedEvent);
    }

    @Override
    public void sendLiveDurationUpdate() {
        if (exoPlayer == null) {
            return;
        }
        this.eventSendLiveDurationUpdate.put("event", "liveDurationUpdate");
        // value goes through getDuration, so for a live stream it is the current window's
        // duration. liveEnd turns true once either live flag is false.
        this.eventSendLiveDurationUpdate.put("value", this.getDuration());
        this.eventSendLiveDurationUpdate.put("liveEnd", !this.inLive());

        eventSink.success(eventSendLiveDurationUpdate);
    }

    @Override
    public void sendResolutionUpdate() {
        if (exoPlayer == null) {
            return;
        }
        this.eventSendResolutionUpdate.put("event", "resolutionUpdate");
        // Both the names string and the item list come from the selector at the time of the call.
        String resolutions = videoQualitySelector.resolutionNames();
        this.eventSendResolutionUpdate.put("resolutions", resolutions);
        this.eventSendResolutionUpdate.put("resolutionItems", videoQualitySelector.resolutionItems());

        eventSink.success(eventSendResolutionUpdate);
    }

    @Override
    public void setAudioAttributes(boolean isMixMode) {
        if (exoPlayer == null) {
            return;
        }
        // The content type is always movie; only the audio-focus flag depends on mix mode.
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
        // audio focus is only handled when not mixing with other apps
        exoPlayer.setAudioAttributes(audioAttributes, !isMixMode);
    }

    @Override
    public void setLooping(boolean value) {
        if (exoPlayer == null) {
            return;
        }
        // REPEAT_MODE_ALL repeats the whole list, which holds the single media item.
        exoPlayer.setRepeatMode(value ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    @Override
    public void setPlaybackSpeed(double value) {
        if (exoPlayer == null) {
            return;
        }

        // We do not need to consider pitch and skipSilence for now as we do not handle them and
        // therefore never diverge from the default values.
        final PlaybackParameters playbackParameters = new PlaybackParameters((float) value);

        exoPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public void setSubtitle(String name) {}

    @Override
    public void setPlayerView(ViewGroup viewGroup) {
        if (exoPlayer == null) {
            return;
        }
        // All children of the previous container are removed, the texture view among them, before
        // the view is added to the new one. Other children already in the new container stay.
        if(playerView != null) {
            playerView.removeAllViews();
        }

        playerView = viewGroup;
        viewGroup.addView(textureView);
    }

    @Override
    public void setResolution(String resolution){
        if (exoPlayer == null) {
            return;
        }
        // The resolution string is passed straight to the selector.
        videoQualitySelector.select(resolution);
    }

    @Override
    public void setVolume(double value) {
        if (this.exoPlayer == null) {
            return;
        }

        // Clamps to the range 0 to 1; for example 1.5 becomes 1.0 and -0.2 becomes 0.0.
        float bracketedValue = (float) Math.max(0.0, Math.min(1.0, value));
        this.exoPlayer.setVolume(bracketedValue);
    }

    public void setupVideoPlayer(EventChannel eventChannel) {

        eventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {

                    @Override
                    public void onListen(Object o, EventChannel.EventSink sink) {
                        // eventSink forwards to whichever Dart sink is listening now; onCancel
                        // clears that delegate.
                        eventSink.setDelegate(sink);
                    }

                    @Override
                    public void onCancel(Object o) {
                        eventSink.setDelegate(null);
                    }
                });

        // Audio attributes are applied from options before the listener is added.
        setAudioAttributes(options.mixWithOthers);

        this.exoPlayer.addListener(
                new Player.Listener() {
                    // Buffering state is held by this listener. setBuffering sends an event only
                    // on a change, so repeated buffering states produce a single bufferingStart.
                    private boolean isBuffering = false;
                    public void setBuffering(boolean buffering) {
                        if (isBuffering != buffering) {
                            isBuffering = buffering;
                            Map<String, Object> event = new HashMap<>();
                            event.put("event", isBuffering ? "bufferingStart" : "bufferingEnd");
                            eventSink.success(event);
                        }
                    }

                    @Override
                    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {}

                    public void onAudioSessionIdChanged(int audioSessionId) {}

                    @Override
                    public void onAvailableCommandsChanged(Player.Commands availableCommands) {}

                    @Override
                    public void onCues(List cues) {}

                    @Override
                    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {}

                    @Override
                    public void onDeviceVolumeChanged(int volume, boolean muted) {}

                    @Override
                    public void onEvents(Player player, Player.Events events) {}

                    @Override
                    public void onIsLoadingChanged(boolean isLoading) {}

                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {}

                    @Override
                    @Deprecated
                    public void onLoadingChanged(boolean isLoading) {}

                    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {}

                    @Override
                    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {}

                    @Override
                    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {}

                    @Override
                    public void onMetadata(Metadata metadata) {}

                    @Override
                    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

                    @Override
                    public void onPlaybackStateChanged(final int playbackState) {
                        // Buffering sends bufferingStart plus a buffered range. The first ready
                        // state sends initialized, then resolutions, then audio tracks. The ended
                        // state ends live mode and sends completed.
                        if (playbackState == Player.STATE_BUFFERING) {
                            setBuffering(true);
                            sendBufferingUpdate();
                        } else if (playbackState == Player.STATE_READY && !isInitialized) {
                            // The flag is set before the sends and never cleared here, so later
                            // ready states after seeks or rebuffering send none of these three
                            // events.
                            isInitialized = true;
                            sendInitialized();
                            sendResolutionUpdate();
                            sendAudioUpdate();
                        } else if (playbackState == Player.STATE_ENDED) {
                            // Clearing inLive makes inLive() false, so the next live duration
                            // update reports liveEnd true.
                            inLive = false;
                            Map<String, Object> event = new HashMap<>();
                            event.put("event", "completed");
                            eventSink.success(event);
                        }
                        // Any state other than buffering ends it, after the branch above has run.
                        if (playbackState != Player.STATE_BUFFERING) {
                            setBuffering(false); 
                        }
                    }

                    @Override
                    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {}

                    @Override
                    public void onPlayerError(@NonNull final PlaybackException error) {
                        // An error always ends buffering first, so Dart gets bufferingEnd if it
                        // was buffering.
                        setBuffering(false);    
                        // On a stream opened as live, error code 2000 only ends live mode and
                        // sends nothing to Dart; any other error goes out as a VideoError whose
                        // message includes the exception text.
                        if (isLive && 2000 == error.errorCode) {
                            inLive = false;
                        } else {
                            eventSink.error("VideoError", "Video player had error " + error, null);
                        }
                    }

                    @Override
                    public void onPlayerErrorChanged(@Nullable PlaybackException error) {}

                    @Override
                    @Deprecated
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

                    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {}

                    @Override
                    @Deprecated
                    public void onPositionDiscontinuity(int reason) {}

                    @Override
                    public void onRenderedFirstFrame() {}

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {}

                    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {}

                    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {}

                    @Deprecated
                    public void onSeekProcessed() {}

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

                    @Override
                    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}

                    @Override
                    public void onSurfaceSizeChanged(int width, int height) {}

                    @Override
                    public void onTimelineChanged(Timeline timeline, int reason) {}

                    @Override
                    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {}

                    @Deprecated
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

                    @Override
                    public void onTracksChanged(Tracks tracks) {}

                    @Override
                    public void onVideoSizeChanged(VideoSize videoSize) {}

                    @Override
                    public void onVolumeChanged(float volume) {}

                    @Override
                    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}
                });
    }

    @Override
    public void showVideoAds(String adTagUrl) {        
        // The player view is needed as the ad view, so without one the request is logged and
        // dropped.
        if (this.playerView == null) {
            Log.w("VPLAYER", "cant launch ad without player view");
            return;
        }

        // An earlier loader is released before it is replaced, so only one stays bound to the
        // player.
        if (this.imaAdsLoader != null) {
            this.imaAdsLoader.release();
        }
        this.imaAdsLoader = new ImaAdsLoader.Builder(context.getApplicationContext())
                .setAdEventListener(this::onAdEvent)
                .build();

        // the ads loader must be bound to a player running on the main looper
        imaAdsLoader.setPlayer(this.exoPlayer);

        Uri adTagUri = Uri.parse(adTagUrl);
        // The ads id is the content data source, and the content URI is parsed from it again, so
        // the new item plays the same content as the constructor's item.
        Uri contentUri = this.dataSource == null ? null : Uri.parse(this.dataSource);
        MediaItem.AdsConfiguration adsConfiguration = new MediaItem.AdsConfiguration.Builder(adTagUri)
                .setAdsId(this.dataSource)
                .build();
        MediaItem mediaItem = new MediaItem.Builder().setUri(contentUri).setAdsConfiguration(adsConfiguration).build();

        // Both values are read from the current item before it is replaced. If an ad is already
        // playing, these calls return the earlier saved values, so those values carry over.
        this.savedDuration = this.getDuration();
        this.savedPosition = this.getPosition();

        // Starts the new item at savedPosition, where the constructor starts at the default
        // position.
        this.exoPlayer.setMediaItems(Collections.singletonList(mediaItem), 0, savedPosition);
        // Preparing again loads the new item, and the ads loader can then request ads through the
        // factory's providers.
        this.exoPlayer.prepare();
    }
}
