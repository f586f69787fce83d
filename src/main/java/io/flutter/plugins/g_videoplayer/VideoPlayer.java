package io.flutter.plugins.g_videoplayer;

import C3.k;

import G4.b0_2;
import G4.v1_2;

import L2.i0_2;
import L2.m;

import O5.f;

import P4.R0_2;

import X6.j;

import a7.i;

import f3.l;
import f3.r_2;
import f3.t_2;
import f3.u_2;
import f3.v_2;
import f3.x_2;

import g3.h;
import g3.s_2;

import h2.B0_2;
import h2.D_2;
import h2.F0_2;
import h2.G0_2;
import h2.I0_2;
import h2.J_2;
import h2.K_2;
import h2.M_2;
import h2.P_2;
import h2.Q_2;
import h2.T_2;
import h2.U_2;
import h2.V_2;
import h2.X_2;
import h2.Z_2;
import h2.l0;
import h2.m0_2;
import h2.n;
import h2.n0_2;
import h2.o;
import h2.o0_2;
import h2.p0_2;
import h2.q0_2;
import h2.r0_2;
import h2.s0_2;

import io.flutter.plugin.common.EventChannel;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Video player backed by the D_2 player; reports state to Dart through eventSink as maps with an
 * "event" key. Every public call after dispose takes the exoPlayer == null early return.
 */
class VideoPlayer extends LssPlayer {
    /**
     * Event maps held in fields are reused for every send of that event; each send overwrites the
     * same keys on the same object.
     */
    Map<String, Object> eventSendBufferingUpdate = new HashMap<String, Object>();
    Map<String, Object> eventSendLiveDurationUpdate = new HashMap<String, Object>();
    /**
     * Scratch window overwritten on each getLiveCurrentDuration call, so its contents are only
     * valid right after that call.
     */
    F0_2 mTimelineWindow = new F0_2();
    Map<String, Object> eventSendResolutionUpdate = new HashMap<String, Object>();
    VideoQualitySelector videoQualitySelector;
    Map<String, Object> eventSendAudioTrackUpdate = new HashMap<String, Object>();
    private AudioTrackSelector audioTrackSelector;
    private m2.e imaAdsLoader;
    /**
     * Captured in showVideoAds before the ad item replaces the content, then returned by
     * getPosition and getDuration while isPlayingAd is true.
     */
    private long savedPosition = 0;
    private long savedDuration = 0;
    // true while an ad is playing
    private boolean isPlayingAd = false;
    /**
     * Tracks the last play or pause request, not what the player reports; isPlaying() returns only
     * this.
     */
    private boolean isPlaying = false;

    public i muxStatsExoPlayer;

    TextureView textureView;
    ViewGroup playerView;
    private o exoPlayer;
    /**
     * Starts as the isLive argument, and is only ever cleared: on playback state 4 and on the live
     * error with code 2000. Nothing sets it back to true.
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
        // A value of 0 falls back to 10 s. For example, 5 s gives bufferMs 5000, maxBufferMs
        // 10000, and playback thresholds of 1000 and 2500. For 30 s they are 30000, 30000, 1000
        // and 2500. For 1 s both thresholds are 1000. The int multiply overflows above about
        // 2,147,483 s.
        int bufferMs = bufferInSeconds * 1000;
        bufferMs = bufferMs == 0 ? 10000 : bufferMs;
        
        e3.o trackSelector = new e3.o(context);
        // max and min keep both playback thresholds no larger than bufferMs and maxBufferMs no
        // smaller. These are the same pairs, in the same order, that the labelled calls below
        // compare.
        int maxBufferMs = Math.max(10000, bufferMs);
        int bufferForPlaybackMs = Math.min(1000, bufferMs);
        int bufferForPlaybackAfterRebufferMs = Math.min(2500, bufferMs);

        h2.i.a(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
        h2.i.a(bufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0");
        h2.i.a(bufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs");
        h2.i.a(bufferMs, bufferForPlaybackAfterRebufferMs, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        h2.i.a(maxBufferMs, bufferMs, "maxBufferMs", "minBufferMs");
        h2.i loadControl = new h2.i(new r_2(), bufferMs, maxBufferMs, bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs);

        t_2 bandwidthMeterBuilder = new t_2(context);
        // 1 Mbps initial bitrate estimate for every network type
        HashMap initialBitrates = bandwidthMeterBuilder.b;
        // Overwriting the value of an existing key is not a structural change to the HashMap, so
        // put inside this key-set loop is allowed.
        for (Integer networkType : (Set<Integer>) initialBitrates.keySet()) {
            initialBitrates.put(networkType, 1000000L);
        }
        u_2 bandwidthMeter = new u_2(bandwidthMeterBuilder.a, bandwidthMeterBuilder.b, bandwidthMeterBuilder.c_2,
                bandwidthMeterBuilder.d, bandwidthMeterBuilder.e);

        if (maxHeight != 0) {
            videoQualitySelector = new VideoQualitySelector(trackSelector, maxHeight);
        } else {
            videoQualitySelector = new VideoQualitySelector(trackSelector);
        }
        l mediaDataSourceFactory;
        Uri uri = Uri.parse(dataSource);
        // The scheme test is case-sensitive, so only lower-case http and https go to the HTTP
        // factory.
        if (isHTTP(uri)) {
            x_2 httpFactory = new x_2(0);
            httpFactory.e = "ExoPlayer";
            httpFactory.b = 8000;
            httpFactory.a = 8000;
            httpFactory.c = true;

            // Headers replace the factory's request map only when non-empty. A null or empty map
            // leaves it as built, and the swap happens under the map's own lock.
            if (headers != null && !headers.isEmpty()) {
                V3.q_2 requestProperties = (V3.q_2) httpFactory.d;
                synchronized (requestProperties) {
                    requestProperties.d = null;
                    ((HashMap) requestProperties.c_2).clear();
                    ((HashMap) requestProperties.c_2).putAll(headers);
                }
            }
            mediaDataSourceFactory = httpFactory;
        } else {
            mediaDataSourceFactory = new v_2(context, 1);
        }
        m mediaSourceFactory = new m(mediaDataSourceFactory, new n2.i());
        // These method references read the fields on every call. They return null until
        // showVideoAds sets imaAdsLoader and setPlayerView sets playerView.
        mediaSourceFactory.b = this::getImaAdsLoader;
        mediaSourceFactory.c_2 = this::getPlayerView;

        n playerBuilder = new n(context);
        g3.a_2.j(!playerBuilder.r);
        playerBuilder.e = new L2.l(trackSelector, 4);
        g3.a_2.j(!playerBuilder.r);
        playerBuilder.f = new L2.l(loadControl, 2);
        g3.a_2.j(!playerBuilder.r);
        playerBuilder.g = new L2.l(bandwidthMeter, 3);
        g3.a_2.j(!playerBuilder.r);
        playerBuilder.d = new L2.l(mediaSourceFactory, 5);
        g3.a_2.j(!playerBuilder.r);
        playerBuilder.r = true;
        exoPlayer = new D_2(playerBuilder);

        Q_2 clippingConfigurationBuilder = new Q_2();
        List streamKeys = Collections.emptyList();
        // A null uri gives an item with no local configuration.
        V_2 localConfiguration = uri != null ? new V_2(uri, null, null, streamKeys, R0_2.f) : null;
        // showVideoAds builds its item with the same sentinels: Long.MIN_VALUE + 1 three times and
        // -Float.MAX_VALUE twice. Keep both places in step.
        X_2 mediaItem = new X_2("", new T_2(clippingConfigurationBuilder), localConfiguration,
                new U_2(-9223372036854775807L, -9223372036854775807L, -9223372036854775807L, -3.4028235E38F,
                        -3.4028235E38F), Z_2.I);

        D_2 player = (D_2) exoPlayer;
        List mediaItems = Collections.singletonList(mediaItem);
        player.I0();
        ArrayList mediaSources = player.R(mediaItems);
        player.I0();
        player.t0(mediaSources, -1, -9223372036854775807L, true);

        // Stats monitoring is attached after the media is set and before o0(). muxMonitorStatsData
        // needs exoPlayer to be non-null, which it is here.
        if (muxStatsData != null) {
            muxMonitorStatsData(muxStatsData);
        }

        ((D_2) exoPlayer).o0();

        audioTrackSelector = new AudioTrackSelector(trackSelector, exoPlayer);
        inLive = isLive;

        // The view is created and handed to the player before setupVideoPlayer, so setPlayerView
        // has a view to add.
        textureView = new TextureView(context);
        ((D_2) exoPlayer).C0(textureView);
        setupVideoPlayer(eventChannel);
    }

    private static boolean isHTTP(Uri uri) {
        // A null uri, or one without a scheme such as a bare file path, goes to the non-HTTP
        // factory.
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return scheme.equals("http") || scheme.equals("https");
    }

    private M2.c getImaAdsLoader(P_2 adsConfiguration) {
        return imaAdsLoader;
    }

    private ViewGroup getPlayerView() {
        return playerView;
    }

    /**
     * Only reached through the listener given to the loader in showVideoAds. Every ad event is
     * forwarded, carrying the isPlayingAd value as of that event.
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
            m2.d_2 adsHolder = imaAdsLoader.m;
            if (adsHolder != null) {
                AdsManager adsManager = adsHolder.u;
                if (adsManager != null) {
                    adsManager.skip();
                }
            }
            eventSendImaAdUpdate.put("isPreRollAdsClicked", true);
        }
        eventSendImaAdUpdate.put("isPlayingAd", isPlayingAd);
        eventSink.success(eventSendImaAdUpdate);
    }

    public void clearAudioTrackSelection(int rendererId) {
        if (audioTrackSelector != null) {
            audioTrackSelector.clearAudioTrackSelection(rendererId);
        }
    }

    @Override
    public void destroyVideoAds() {
        // Cleared first so getPosition and getDuration stop returning saved values even when no
        // loader exists.
        isPlayingAd = false;
        if (imaAdsLoader != null) {
            m2.d_2 adsHolder = imaAdsLoader.m;
            if (adsHolder != null) {
                AdsManager adsManager = adsHolder.u;
                if (adsManager != null) {
                    adsManager.skip();
                }
            }
            imaAdsLoader.c();
            imaAdsLoader = null;
        }
    }

    // call when destroying player
    @Override
    public void dispose() {
        // Playback is stopped only when state 3 was reached. Otherwise the release below runs
        // alone.
        if (isInitialized) {
            // stop playback and drop the current media
            D_2 player = (D_2) exoPlayer;
            player.I0();
            player.I0();
            boolean playWhenReady = player.f0();
            player.C.d(playWhenReady, 1);
            player.D0(null);
            player.r0 = R0_2.f;
        }
        // Removed before the player is released so no further listen or cancel calls arrive from
        // Dart.
        eventChannel.setStreamHandler(null);

        if (exoPlayer != null) {
            // release the player and its resources
            D_2 player = (D_2) exoPlayer;
            String playerId = Integer.toHexString(System.identityHashCode(player));
            String deviceDebugInfo = g3.u_2.e;
            String registeredModules;
            synchronized (K_2.class) {
                registeredModules = K_2.b;
            }
            Log.i("ExoPlayerImpl", "Release " + playerId + " [ExoPlayerLib/2.17.1] [" + deviceDebugInfo + "] ["
                    + registeredModules + "]");
            player.I0();
            // The kept AudioTrack is released first, only in this branch.
            if (g3.u_2.a < 21) {
                AudioTrack keepSessionIdAudioTrack = player.S;
                if (keepSessionIdAudioTrack != null) {
                    keepSessionIdAudioTrack.release();
                    player.S = null;
                }
            }
            player.B.c();
            B0_2 streamVolumeManager = player.D;
            f volumeReceiver = (f) streamVolumeManager.h;
            if (volumeReceiver != null) {
                // Unregistering a receiver that is no longer registered throws. The error is
                // logged and the field is still cleared.
                try {
                    ((Context) streamVolumeManager.d).unregisterReceiver(volumeReceiver);
                } catch (RuntimeException e) {
                    g3.a_2.M(e, "StreamVolumeManager", "Error unregistering stream volume receiver");
                }
                streamVolumeManager.h = null;
            }
            h2.c audioFocusManager = player.C;
            audioFocusManager.c = null;
            audioFocusManager.a();
            J_2 internalPlayer = player.m_2;
            boolean released;
            synchronized (internalPlayer) {
                // If z is already set or the thread j is no longer alive, the release counts as
                // done without posting anything.
                if (!internalPlayer.z && internalPlayer.j.isAlive()) {
                    internalPlayer.i.c(7);
                    internalPlayer.g0(new L2.l(internalPlayer, 6), internalPlayer.v);
                    released = internalPlayer.z;
                } else {
                    released = true;
                }
            }
            // This notification is queued before the listener set is cleared below, so current
            // listeners still receive it.
            if (!released) {
                player.n.d(10, new com.google.gson.internal.b_2(22));
            }
            g3.i listeners = player.n;
            CopyOnWriteArraySet listenerHolders = listeners.d;
            // Only holders with c set get the final flags callback. All of them are flagged with d
            // before the set is emptied.
            for (h holder : (CopyOnWriteArraySet<h>) listenerHolders) {
                holder.d = true;
                if (holder.c) {
                    g3.e flags = holder.b.b();
                    q0_2 listener = holder.a;
                    listeners.c.a(listener, flags);
                }
            }
            listenerHolders.clear();
            listeners.g = true;
            player.k.a.removeCallbacksAndMessages(null);
            f3.e playerBandwidthMeter = player.v;
            M6.f analyticsCollector = player.t;
            CopyOnWriteArrayList eventListeners = (CopyOnWriteArrayList) ((u_2) playerBandwidthMeter).b.c_2;
            // A CopyOnWriteArrayList iterator works on a snapshot, so removing during the loop is
            // allowed. Only entries whose b is this player's collector are removed.
            for (f3.d_2 eventListener : (CopyOnWriteArrayList<f3.d_2>) eventListeners) {
                if (eventListener.b == analyticsCollector) {
                    eventListener.c = true;
                    eventListeners.remove(eventListener);
                }
            }
            m0_2 playbackInfo = player.y0.g(1);
            player.y0 = playbackInfo;
            m0_2 resetPlaybackInfo = playbackInfo.a(playbackInfo.b);
            player.y0 = resetPlaybackInfo;
            resetPlaybackInfo.q = resetPlaybackInfo.s;
            player.y0.r = 0L;
            M6.f collector = player.t;
            s_2 collectorHandler = (s_2) collector.j;
            g3.a_2.k(collectorHandler);
            collectorHandler.a.post(new androidx.media3.exoplayer.video.d_2(collector, 26));
            player.q0();
            Surface ownedSurface = player.U;
            if (ownedSurface != null) {
                ownedSurface.release();
                player.U = null;
            }
            player.r0 = R0_2.f;
            // Once u0 is set, setAudioAttributes does nothing.
            player.u0 = true;
            ((D_2) exoPlayer).C0(null);
            exoPlayer = null;
        }
        // The ads loader is released after the player, and separately from destroyVideoAds, which
        // may already have cleared it.
        if (imaAdsLoader != null) {
            imaAdsLoader.c();
            imaAdsLoader = null;
        }

        // muxDestroyPlayer sets its field to null, so a second call finds nothing to do.
        muxDestroyPlayer();

        if (playerView != null) {
            // Removes every child of the container, not only textureView.
            playerView.removeAllViews();
        }
        if (
                textureView.getSurfaceTexture() != null && !textureView.getSurfaceTexture().isReleased()
        ) {
            (textureView.getSurfaceTexture()).release();
        }
        playerView = null;
        textureView = null;
    }

    public List<Map<String, Object>> getAudioTracks() {
        if (audioTrackSelector == null) {
            return new ArrayList<>();
        }
        return audioTrackSelector.getAvailableAudioTracks();
    }

    @Override
    public long getDuration() {
        if (exoPlayer == null) {
            return 0;
        }
        // While an ad plays, Dart keeps seeing the content duration saved in showVideoAds rather
        // than the ad's.
        if (isPlayingAd) {
            return savedDuration;
        }
        if (inLive) {
            return getLiveCurrentDuration();
        }
        return ((D_2) exoPlayer).e0();
    }

    public long getLiveCurrentDuration() {
        if (exoPlayer == null) {
            return 0;
        }
        G0_2 timeline = ((D_2) exoPlayer).b0();
        // An empty timeline, or none at all, gives 0.
        if (timeline == null || timeline.p()) {
            return 0;
        }
        timeline.n(((D_2) exoPlayer).X(), mTimelineWindow);
        long duration = g3.u_2.N(mTimelineWindow.o);
        return duration;
    }

    @Override
    public long getPosition() {
        if (exoPlayer == null) {
            return 0;
        }
        if (isPlayingAd) {
            return savedPosition;
        }
        if (isLive) {
            // On the first call for a live source, playback jumps near the end of the window. For
            // example, a duration of 8000 seeks to 7000, and 60000 seeks to 57000. firstPosition
            // is cleared before the seek, so this happens only once. The cast to int truncates
            // durations above Integer.MAX_VALUE ms.
            if (firstPosition) {
                firstPosition = false;
                int remainingTime = (int) getLiveCurrentDuration();
                remainingTime = remainingTime < 10000 ? remainingTime - 1000 : remainingTime - 3000;
                seekTo(remainingTime);
                return ((D_2) exoPlayer).Z();
            }
        }
        return ((D_2) exoPlayer).Z();
    }

    @Override
    public double getVolume() {
        if (exoPlayer == null) {
            return 0;
        }
        D_2 player = (D_2) exoPlayer;
        player.I0();
        return player.p0;
    }

    @Override
    public boolean inLive() {
        // Both flags must hold: the source was opened as live, and no completion or live error has
        // been seen since.
        return isLive && inLive;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    public void muxDestroyPlayer() {
        if (muxStatsExoPlayer != null) {
            Reference playerReference = muxStatsExoPlayer.n;
            // The reference is weak, so the listener is removed from the player only if the player
            // is still reachable.
            if (playerReference != null && playerReference.get() != null) {
                ((D_2) (o) muxStatsExoPlayer.n.get()).p0(muxStatsExoPlayer);
            }

            Timer updateTimer = muxStatsExoPlayer.m_2;
            if (updateTimer != null) {
                updateTimer.cancel();
            }
            muxStatsExoPlayer.v.f();
            muxStatsExoPlayer.v = null;
            muxStatsExoPlayer.n = null;
            muxStatsExoPlayer = null;
        }
    }


    public void muxMonitorStatsData(Messages.MuxStatsData mxStats) {
        // Without a player no stats session is created and muxStatsExoPlayer stays unchanged.
        if (exoPlayer == null) {
            return;
        }

        X6.e playerData = new X6.e(21);
        if (mxStats.getEnvKey() != null) {
            playerData.t("ake", mxStats.getEnvKey());
        }
        // A missing viewer id is stored as an empty string rather than left out.
        if (mxStats.getViewerUserId() == null) {
            playerData.t("uusid", "");
        } else {
            playerData.t("uusid", mxStats.getViewerUserId());
        }
        if (mxStats.getExperimentName() != null) {
            playerData.t("fnm", mxStats.getExperimentName());
        }

        if (mxStats.getSubPropertyId().name() != null) {
            playerData.t("ypyid", mxStats.getSubPropertyId().name());
        }

        if (mxStats.getPlayerName() != null) {
            playerData.t("pnm", mxStats.getPlayerName());
        }
        // Wall-clock time in milliseconds, as a decimal string.
        playerData.t("piiti", Long.valueOf(new Date().getTime()).toString());


        // Stream types other than LIVE and REPLAY are sent as an empty string. CDN values not
        // listed below are handled the same way.
        String streamType = "";
        if (mxStats.getVideoData().getStreamType() == Messages.MuxStatsVideoStreamType.LIVE) {
            streamType = "live";
        } else if (mxStats.getVideoData().getStreamType() == Messages.MuxStatsVideoStreamType.REPLAY) {
            streamType = "replay";
        }

        String videoCDN = "";
        if (mxStats.getVideoData().getCdn() == Messages.MuxStatsVideoCDN.FASTLY) {
            videoCDN = "fastly";
        } else if (mxStats.getVideoData().getCdn() == Messages.MuxStatsVideoCDN.WOWZA) {
            videoCDN = "wowza";
        } else if (mxStats.getVideoData().getCdn() == Messages.MuxStatsVideoCDN.AKAMAI) {
            videoCDN = "akamai";
        }

        X6.f videoData = new X6.f(21);

        if (mxStats.getVideoData().getVideoId() != null) {
            videoData.t("vid", mxStats.getVideoData().getVideoId());
        }

        if (mxStats.getVideoData().getVideoTitle() != null) {
            videoData.t("vtt", mxStats.getVideoData().getVideoTitle());
        }

        if (mxStats.getVideoData().getVideoSeries() != null) {
            videoData.t("vsr", mxStats.getVideoData().getVideoSeries());
        }

        // The duration is unboxed without a null check, so video data and its duration must not be
        // null.
        videoData.t("vdu", Long.valueOf(mxStats.getVideoData().getVideoDuration().longValue()).toString());

        videoData.t("vsmty", streamType);
        videoData.t("vdn", videoCDN);

        X6.d_2 customData = new X6.d_2(21);
        // d is always set here, so the customerPlayerData check in muxStats cannot fail on this
        // path.
        customData.d = playerData;
        customData.A(playerData);
        customData.e = videoData;
        customData.A(videoData);

        this.muxStatsExoPlayer = muxStats(mxStats.getEnvKey(), context, exoPlayer, customData);
    }

    private i muxStats(
            String envKey,
            Context context,
            o mExoPlayer,
            X6.d_2 cData) {

        G4.x_2 corePlayerCallback = new G4.x_2(19);
        G4.x_2 hostNetworkApi = new G4.x_2(26);

        i statsPlayer = new i();
        statsPlayer.k = new F0_2();
        statsPlayer.p = false;
        statsPlayer.q = 0;
        statsPlayer.r = 0;
        statsPlayer.s = -1L;
        statsPlayer.t = new LinkedList<>();
        statsPlayer.z = new a7.b_2(statsPlayer);
        statsPlayer.o = true;
        statsPlayer.n = new WeakReference<>(mExoPlayer);
        statsPlayer.u = a7.a_2.INIT;

        // device description with a persistent random device id
        b0_2 device = new b0_2(11, false);
        device.e_2 = "";
        device.f = "";
        // The id is created once and stored. commit() writes synchronously, so the same id is read
        // back on later runs.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MUX_DEVICE_ID", 0);
        device.c_2 = sharedPreferences.getString("MUX_DEVICE_ID", null);
        if (device.c_2 == null) {
            String deviceId = UUID.randomUUID().toString();
            device.c_2 = deviceId;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("MUX_DEVICE_ID", deviceId);
            editor.commit();
        }
        device.d = new WeakReference<>(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            device.e_2 = packageInfo.packageName;
            device.f = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // app name and version stay empty
        }
        // Stored in static fields, so the last player to start a session sets them for the whole
        // process.
        a7.h.n = device;
        a7.h.o = hostNetworkApi;

        a7.h muxStats = new a7.h();
        muxStats.f = new j(21);
        muxStats.d = cData;
        muxStats.c = envKey;
        muxStats.l = true;
        // Thrown when envKey is null, even though the message names playerName. Fields on muxStats
        // are already assigned by this point.
        if (envKey == null) {
            throw new IllegalArgumentException("playerName cannot be null");
        }
        if (cData.d == null) {
            throw new IllegalArgumentException("customerPlayerData cannot be null");
        }
        // Runs once per process, guarded by T6.b_2.e, so only the first session stamps these
        // values.
        if (!T6.b_2.e) {
            v1_2 sessionTracker = T6.b_2.d;
            long now = ((C1.d_2) sessionTracker.e).a();
            sessionTracker.d = Ia.h.f();
            sessionTracker.a = now;
            sessionTracker.c = now + 1500000L;
            k coreData = T6.b_2.b;
            coreData.t("mapve", "2.1");
            coreData.t("memve", "7.0.11");
            coreData.t("mem", "mux-stats-sdk-java");
            T6.b_2.e = true;
        }
        U6.b_2 corePlayer = new T6.c(corePlayerCallback);
        corePlayer.a(new T6.a_2(envKey, 0));
        T6.b_2.a.put(envKey, corePlayer);
        muxStats.m = statsPlayer;
        // Any failure while gathering viewer or device data is swallowed. The session goes on with
        // whatever was collected.
        try {
            k viewerData = new X6.h(21);
            b0_2 hostDevice = a7.h.n;
            if (hostDevice != null) {
                muxStats.i = (String) hostDevice.c_2;
                muxStats.j = (String) hostDevice.e_2;
                muxStats.k = (String) hostDevice.f;
            }
            String viewerDeviceId = muxStats.i;
            if (viewerDeviceId != null) {
                viewerData.t("mvrid", viewerDeviceId);
            }
            k environmentData = new X6.h(21);
            if (a7.h.n != null) {
                environmentData.t("uosfm", "Android");
                String hardware = Build.HARDWARE;
                if (hardware != null) {
                    environmentData.t("uosar", hardware);
                }
                String osVersion = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
                if (osVersion != null) {
                    environmentData.t("uosve", osVersion);
                }
                String manufacturer = Build.MANUFACTURER;
                if (manufacturer != null) {
                    environmentData.t("udvmn", manufacturer);
                }
                String model = Build.MODEL;
                if (model != null) {
                    environmentData.t("udvmo", model);
                }
                String connectionType = a7.h.n.q();
                if (connectionType != null) {
                    environmentData.t("ucxty", connectionType);
                }
            }
            String appName = muxStats.j;
            if (appName != null) {
                environmentData.t("ualnm", appName);
            }
            String appVersion = muxStats.k;
            if (appVersion != null) {
                environmentData.t("ualve", appVersion);
            }
            T6.b_2.b.A(viewerData);
            T6.b_2.c.A(environmentData);
        } catch (Throwable e) {
        }
        X6.h environment = muxStats.e();
        muxStats.c(new W6.f(environment, 1));
        muxStats.b = new Timer();
        // Starts at once and repeats every 100 ms until cancelled.
        muxStats.b.scheduleAtFixedRate(new a4.d_2(muxStats, muxStats.b), 0L, 100L);
        muxStats.f = new j(21);
        V6.a_2 dataEvent = new V6.a_2();
        X6.d_2 customerData = muxStats.d;
        if (customerData != null) {
            X6.e customerPlayerData = customerData.d;
            if (customerPlayerData != null) {
                dataEvent.c = customerPlayerData;
            }
        }
        if (customerData != null) {
            X6.f customerVideoData = customerData.e;
            if (customerVideoData != null) {
                dataEvent.b = customerVideoData;
            }
        }
        if (customerData != null && (customerData.d != null || customerData.e != null)) {
            muxStats.c(dataEvent);
        }
        muxStats.c(new W6.a_2(environment, 19));
        statsPlayer.v = muxStats;
        statsPlayer.a(muxStats);

        D_2 player = (D_2) mExoPlayer;
        a7.c playerHandler = new a7.c(player.u);
        playerHandler.a = new AtomicLong(0L);
        playerHandler.b = statsPlayer;
        statsPlayer.l = playerHandler;
        statsPlayer.x = false;
        Timer updateTimer = statsPlayer.m_2;
        // An earlier timer is cancelled before being replaced, so at most one 150 ms timer runs
        // per stats object.
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        statsPlayer.m_2 = new Timer();
        statsPlayer.m_2.schedule(new S0.l(statsPlayer, 3), 0L, 150L);
        M6.f analyticsCollector = player.t;
        ((g3.i) analyticsCollector.h).a(statsPlayer);
        // The listener may be attached after the player has already reached state 2 or 3, so that
        // state is passed on now. k() is called only for 3.
        if (player.g0() == 2) {
            statsPlayer.j();
            statsPlayer.d();
        } else if (player.g0() == 3) {
            statsPlayer.j();
            statsPlayer.d();
            statsPlayer.k();
        }

        return statsPlayer;
    }

    @Override
    public void pause() {
        if (this.exoPlayer == null) {
            return;
        }
        isPlaying = false;
        ((D_2) this.exoPlayer).v0(false);
    }

    @Override
    public void play() {
        if (this.exoPlayer == null) {
            return;
        }
        isPlaying = true;
        ((D_2) this.exoPlayer).v0(true);
    }

    @Override
    public void seekTo(int location) {

        if (this.exoPlayer == null) {
            return;
        }
        D_2 player = (D_2) this.exoPlayer;
        // Seeks within the current window X(), in milliseconds.
        player.r0(player.X(), location);
    }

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
        this.eventSendAudioTrackUpdate.put("audioTracks", this.getAudioTracks());
        eventSink.success(eventSendAudioTrackUpdate);
    }

    @Override
    public void sendBufferingUpdate() {
        if (this.exoPlayer == null) {
            return;
        }
        this.eventSendBufferingUpdate.put("event", "bufferingUpdate");
        D_2 player = (D_2) this.exoPlayer;
        player.I0();
        long bufferedPosition;
        if (player.k0()) {
            m0_2 playbackInfo = player.y0;
            // When k0() holds, the buffered position is q if k equals b, otherwise e0(). It is
            // reported as one range starting at 0.
            bufferedPosition = playbackInfo.k.equals(playbackInfo.b) ? g3.u_2.N(player.y0.q) : player.e0();
        } else {
            bufferedPosition = player.T();
        }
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
        initializedEvent.put("isPlayingAd", ((D_2) exoPlayer).k0());

        D_2 player = (D_2) exoPlayer;
        player.I0();
        if (player.R != null) {
            player.I0();
            M_2 videoFormat = player.R;
            int width = videoFormat.r;
            int height = videoFormat.s;
            int rotationDegrees = videoFormat.u;
            // Switch the width/height if video was taken in portrait mode
            if (rotationDegrees == 90 || rotationDegrees == 270) {
                player.I0();
                width = player.R.s;
                player.I0();
                height = player.R.r;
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
        this.eventSendLiveDurationUpdate.put("value", this.getDuration());
        // Sent as true once inLive() turns false, which then lasts for the life of this player.
        this.eventSendLiveDurationUpdate.put("liveEnd", !this.inLive());

        eventSink.success(eventSendLiveDurationUpdate);
    }

    @Override
    public void sendResolutionUpdate() {
        if (exoPlayer == null) {
            return;
        }
        this.eventSendResolutionUpdate.put("event", "resolutionUpdate");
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
        j2.d_2 audioAttributes = new j2.d_2(3, 0, 1, 1, 0);
        D_2 player = (D_2) exoPlayer;
        player.I0();
        if (!player.u0) {
            g3.i listeners = player.n;
            // Attributes are re-applied only when they differ from the current ones. Focus
            // handling and the play-when-ready update still run every time.
            if (!g3.u_2.a(player.o0, audioAttributes)) {
                player.o0 = audioAttributes;
                player.s0(1, 3, audioAttributes);
                int streamType = g3.u_2.x(1);
                player.D.c(streamType);
                listeners.c(20, new com.google.android.material.navigation.a_2(audioAttributes, 14));
            }
            // audio focus is only handled when not mixing with other apps
            h2.c audioFocusManager = player.C;
            audioFocusManager.b(isMixMode ? null : audioAttributes);
            boolean playWhenReady = player.f0();
            int playerCommand = audioFocusManager.d(playWhenReady, player.g0());
            // The last argument is 2 only when playWhenReady is true and the command is not 1.
            // Otherwise it is 1.
            player.F0(playWhenReady, playerCommand, playWhenReady && playerCommand != 1 ? 2 : 1);
            listeners.b();
        }
    }

    @Override
    public void setLooping(boolean value) {
        if (exoPlayer == null) {
            return;
        }
        ((D_2) exoPlayer).x0(value ? 2 : 0);
    }

    @Override
    public void setPlaybackSpeed(double value) {
        if (exoPlayer == null) {
            return;
        }

        // We do not need to consider pitch and skipSilence for now as we do not handle them and
        // therefore never diverge from the default values.
        final n0_2 playbackParameters = new n0_2((float) value);

        ((D_2) exoPlayer).w0(playbackParameters);
    }

    @Override
    public void setSubtitle(String name) {}

    @Override
    public void setPlayerView(ViewGroup viewGroup) {
        if (exoPlayer == null) {
            return;
        }
        // Clearing the old container detaches textureView. addView throws if the child still has a
        // parent, so this must come first, even when the same container is passed again.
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
        videoQualitySelector.select(resolution);
    }

    @Override
    public void setVolume(double value) {
        if (this.exoPlayer == null) {
            return;
        }

        // Clamped into [0, 1]. For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        float bracketedValue = (float) Math.max(0.0, Math.min(1.0, value));
        D_2 player = (D_2) this.exoPlayer;
        player.I0();
        float volume = g3.u_2.i(bracketedValue, 0.0F, 1.0F);
        // Listeners are notified only when the value changes. The value applied is scaled by C.g.
        if (player.p0 != volume) {
            player.p0 = volume;
            player.s0(1, 2, player.C.g * volume);
            player.n.d(22, new h2.u_2(volume));
        }
    }

    public void setupVideoPlayer(EventChannel eventChannel) {

        eventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {

                    @Override
                    public void onListen(Object o, EventChannel.EventSink sink) {
                        // Events sent before Dart listens, or after it cancels, go to a sink with
                        // no delegate.
                        eventSink.setDelegate(sink);
                    }

                    @Override
                    public void onCancel(Object o) {
                        eventSink.setDelegate(null);
                    }
                });

        // Runs before the listener is added, so mixWithOthers is in effect from the start.
        setAudioAttributes(options.mixWithOthers);

        ((D_2) this.exoPlayer).n.a(
                new q0_2() {
                    private boolean isBuffering = false;
                    public void setBuffering(boolean buffering) {
                        // Only changes of state are sent, so repeated state-2 reports produce a
                        // single bufferingStart.
                        if (isBuffering != buffering) {
                            isBuffering = buffering;
                            Map<String, Object> event = new HashMap<>();
                            event.put("event", isBuffering ? "bufferingStart" : "bufferingEnd");
                            eventSink.success(event);
                        }
                    }

                    @Override
                    public void onAudioAttributesChanged(j2.d_2 audioAttributes) {}

                    public void onAudioSessionIdChanged(int audioSessionId) {}

                    @Override
                    public void onAvailableCommandsChanged(o0_2 availableCommands) {}

                    @Override
                    public void onCues(List cues) {}

                    @Override
                    public void onDeviceInfoChanged(h2.k deviceInfo) {}

                    @Override
                    public void onDeviceVolumeChanged(int volume, boolean muted) {}

                    @Override
                    public void onEvents(s0_2 player, p0_2 events) {}

                    @Override
                    public void onIsLoadingChanged(boolean isLoading) {}

                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {}

                    @Override
                    @Deprecated
                    public void onLoadingChanged(boolean isLoading) {}

                    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {}

                    @Override
                    public void onMediaItemTransition(@Nullable X_2 mediaItem, int reason) {}

                    @Override
                    public void onMediaMetadataChanged(Z_2 mediaMetadata) {}

                    @Override
                    public void onMetadata(Metadata metadata) {}

                    @Override
                    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

                    @Override
                    public void onPlaybackParametersChanged(n0_2 playbackParameters) {}

                    @Override
                    public void onPlaybackStateChanged(final int playbackState) {
                        // State 2 sends bufferingStart plus a buffered range. The first state 3
                        // sends initialized, then resolutions, then audio tracks. State 4 ends
                        // live mode and sends completed.
                        if (playbackState == 2) {
                            setBuffering(true);
                            sendBufferingUpdate();
                        } else if (playbackState == 3 && !isInitialized) {
                            isInitialized = true;
                            sendInitialized();
                            sendResolutionUpdate();
                            sendAudioUpdate();
                        } else if (playbackState == 4) {
                            inLive = false;
                            Map<String, Object> event = new HashMap<>();
                            event.put("event", "completed");
                            eventSink.success(event);
                        }
                        // Any state other than 2 ends buffering, after the branch above has run.
                        if (playbackState != 2) {
                            setBuffering(false); 
                        }
                    }

                    @Override
                    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {}

                    @Override
                    public void onPlayerError(@NonNull final l0 error) {
                        // Buffering is closed before the error is handled, so Dart never stays in
                        // a buffering state.
                        setBuffering(false);    
                        // For a live source, error code 2000 only ends live mode and is not
                        // reported to Dart. All other errors go out as VideoError.
                        if (isLive && 2000 == error.a) {
                            inLive = false;
                        } else {
                            eventSink.error("VideoError", "Video player had error " + error, null);
                        }
                    }

                    @Override
                    public void onPlayerErrorChanged(@Nullable l0 error) {}

                    @Override
                    @Deprecated
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

                    public void onPlaylistMetadataChanged(Z_2 mediaMetadata) {}

                    @Override
                    @Deprecated
                    public void onPositionDiscontinuity(int reason) {}

                    @Override
                    public void onRenderedFirstFrame() {}

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {}

                    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {}

                    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {}

                    @Override
                    @Deprecated
                    public void onSeekProcessed() {}

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

                    @Override
                    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}

                    @Override
                    public void onSurfaceSizeChanged(int width, int height) {}

                    @Override
                    public void onTimelineChanged(G0_2 timeline, int reason) {}

                    @Override
                    public void onTrackSelectionParametersChanged(e3.x_2 parameters) {}

                    @Override
                    @Deprecated
                    public void onTracksChanged(i0_2 trackGroups, e3.t_2 trackSelections) {}

                    @Override
                    public void onTracksInfoChanged(I0_2 tracksInfo) {}

                    @Override
                    public void onVideoSizeChanged(h3.u_2 videoSize) {}

                    @Override
                    public void onVolumeChanged(float volume) {}

                    @Override
                    public void onPositionDiscontinuity(r0_2 oldPosition, r0_2 newPosition, int reason) {}
                });
    }

    @Override
    public void showVideoAds(String adTagUrl) {        
        // Ads need a container. Without one the call only logs.
        if (this.playerView == null) {
            Log.w("VPLAYER", "cant launch ad without player view");
            return;
        }

        com.facebook.internal.U_2 sdkFactory = new com.facebook.internal.U_2(17);
        this.imaAdsLoader = new m2.e(context.getApplicationContext(), new m2.f(this::onAdEvent), sdkFactory);

        // the ads loader must be bound to a player running on the main looper
        o controllingPlayer = this.exoPlayer;
        g3.a_2.j(Looper.myLooper() == Looper.getMainLooper());
        g3.a_2.j(
                controllingPlayer == null
                        || ((D_2) controllingPlayer).u == Looper.getMainLooper());
        imaAdsLoader.j = controllingPlayer;
        imaAdsLoader.i = true;

        Uri adTagUri = Uri.parse(adTagUrl);
        Q_2 clippingConfigurationBuilder = new Q_2();
        List streamKeys = Collections.emptyList();
        Uri contentUri = this.dataSource == null ? null : Uri.parse(this.dataSource);
        V3.q_2 adsConfigurationBuilder = new V3.q_2(26, false);
        adsConfigurationBuilder.c_2 = adTagUri;
        adsConfigurationBuilder.d = this.dataSource;
        P_2 adsConfiguration = new P_2(adsConfigurationBuilder);
        V_2 localConfiguration = contentUri != null
                ? new V_2(contentUri, null, adsConfiguration, streamKeys, R0_2.f)
                : null;
        X_2 mediaItem = new X_2("", new T_2(clippingConfigurationBuilder), localConfiguration,
                new U_2(-9223372036854775807L, -9223372036854775807L, -9223372036854775807L, -3.4028235E38F,
                        -3.4028235E38F), Z_2.I);

        // Read before the item is replaced and before isPlayingAd turns true. If an ad is already
        // playing, this copies the previously saved values.
        this.savedDuration = this.getDuration();
        this.savedPosition = this.getPosition();

        D_2 player = (D_2) this.exoPlayer;
        List mediaItems = Collections.singletonList(mediaItem);
        player.I0();
        ArrayList mediaSources = player.R(mediaItems);
        player.I0();
        // Passes index 0, savedPosition and false, where the constructor passes -1, the unset
        // sentinel and true.
        player.t0(mediaSources, 0, savedPosition, false);
        ((D_2) this.exoPlayer).o0();
    }
}
