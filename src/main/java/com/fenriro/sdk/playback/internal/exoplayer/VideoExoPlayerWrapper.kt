/*
 * Plays a list of clipped video ranges through one ExoPlayer that renders into a SurfaceTexture
 * backed by an external GL texture, and hands each new frame to a PlayerVideoFrameListener
 * together with DecodeParams for the range being shown. Two MusicEffectChoreographer instances
 * follow the video: one for music effects and one built from each range's additional audio source,
 * and play, pause, seek, rewind and loop restarts are forwarded to both. init builds the player
 * and surface, putVideoRanges then attaches the frame listener and gives the player its media, and
 * release tears everything down. Playback speed is re-evaluated on every frame from the timed
 * speed effects.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import android.util.Size
import android.view.Surface

import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.PlayerWrapper
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.media.DecodeParams

import java.io.IOException

import kotlin.math.abs

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player

import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

import com.google.android.exoplayer2.video.VideoSize

/**
 * The frame callback is posted on the looper of whichever thread last called putVideoRanges, so
 * that thread must have a Looper.
 */
internal class VideoExoPlayerWrapper(
    private val context: Context,
    private val durationHelper: DurationHelper
) : PlayerWrapper {

    companion object {
        /**
         * Used by loadControl as the minimum buffer, and also as the buffer needed to start
         * playback and to resume after a rebuffer; MAX is the upper buffer bound.
         */
        private const val MIN_BUFFER_PLAYER_DURATION_MS = 5_000
        private const val MAX_BUFFER_PLAYER_DURATION_MS = 10_000

        private const val TAG = "VideoExoPlayerWrapper"
    }

    /**
     * Null before init and after release; most public methods silently do nothing while it is
     * null.
     */
    private var videoPlayer: ExoPlayer? = null

    /**
     * Created on the first setMusicEffects call and dropped by release.
     */
    private var musicPlayer: MusicEffectChoreographer? = null

    /**
     * Created or reused by setupAdditionalAudioSources on every putVideoRanges.
     */
    private var additionalAudioSourcesPlayer: MusicEffectChoreographer? = null

    private var listener: PlayerWrapper.Listener? = null
    private var playerFrameListener: PlayerVideoFrameListener? = null

    private var videoSurface: Surface? = null
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * Name of the external texture the SurfaceTexture writes into; 0 until init creates one.
     */
    private var tex: Int = 0
    /**
     * Requested play state, kept apart from the player so it survives a player rebuilt by init or
     * a media source swapped by putVideoRanges.
     */
    private var isVideoPlaying: Boolean = false

    private val videoRanges = mutableListOf<VideoRecordRange>()
    private val musicEffects = mutableListOf<MusicEffect>()

    /**
     * Starts at 0, so video audio is muted until setVideoVolume; init applies the stored value to
     * each new player.
     */
    private var videoVolume: Float = 0f

    private var currentWindow: Int = C.INDEX_UNSET

    /**
     * Default size for the surface buffer and for every DecodeParams until setDrawSize changes it.
     */
    private var drawSize: Size = Size(720, 1280)

    /**
     * Cache keyed by range mediaId; entries survive putVideoRanges, so a media file whose id
     * reappears is not probed again.
     */
    private val decodeParamsMap = mutableMapOf<ParcelUuid, DecodeParams>()

    /**
     * Last speed pushed to the player; applySpeed compares against it to avoid resetting playback
     * parameters on every frame.
     */
    private var playerSpeed: Float = 1f
    private var isSpeedEffectsEnabled: Boolean = true

    private var speedEffects: Iterable<SpeedTimedEffect> = emptyList()

    /**
     * Built once and shared by every player that init creates; NONE means first access takes no
     * lock.
     */
    private val loadControl: DefaultLoadControl by lazy(LazyThreadSafetyMode.NONE) {
        DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                MIN_BUFFER_PLAYER_DURATION_MS,
                MAX_BUFFER_PLAYER_DURATION_MS,
                MIN_BUFFER_PLAYER_DURATION_MS,
                MIN_BUFFER_PLAYER_DURATION_MS
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }

    /**
     * updateTexImage runs first so the texture already holds the new image when the frame is
     * reported.
     */
    private val onSurfaceFrameAvailable =
        SurfaceTexture.OnFrameAvailableListener { surface ->
            surface.updateTexImage()
            // getDecodeParams throws when there is no current range or its media format could not
            // be read; the frame then becomes null but the listener is still called.
            val frame = try {
                PlayerVideoFrameListener.Frame.Rgb(
                    tex,
                    getDecodeParams()
                )
            } catch (e: RuntimeException) {
                Log.e(TAG, "Error while frame creation: ${e.message}")
                null
            }
            // Checking speed per frame is what makes a speed effect start and stop as playback
            // crosses its bounds.
            applySpeed()
            playerFrameListener?.onVideoFrameReceived(frame)
        }

    private val playerListener =
        object : Player.Listener {

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // ignore
            }

            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo,
                reason: Int
            ) {
                // Only automatic transitions count, so this fires when REPEAT_MODE_ALL wraps from
                // the last clip to the first, not when a caller seeks to window 0.
                if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && newPosition.windowIndex == 0) {
                    //returned to zero position, need to repeat music
                    musicPlayer?.restart()
                    additionalAudioSourcesPlayer?.restart()
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    musicPlayer?.videoHasStopped()
                    additionalAudioSourcesPlayer?.videoHasStopped()
                }

                // IDLE reports nothing; BUFFERING and any other state report LOADING.
                val state = when (playbackState) {
                    Player.STATE_IDLE -> null
                    Player.STATE_READY -> PlayerState.PLAYING
                    Player.STATE_ENDED -> PlayerState.FINISHED
                    else -> PlayerState.LOADING
                }

                state?.let {
                    listener?.onStateChanged(it)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                listener?.onError(error.mapToPlaybackError())
                // Preparing again moves the player out of the error state and retries loading the
                // current media.
                videoPlayer?.prepare()
            }
        }

    /**
     * The effect matching the current time bundle wins, the last one in iteration order if several
     * match, and 1 is used when none matches. Only the video and the additional audio sources
     * change speed; the music player keeps its own pace. With speed effects disabled, speed is
     * forced back to 1.
     */
    private fun applySpeed() {
        if (isSpeedEffectsEnabled) {
            val timeBundle = getCurrentTimeBundle() ?: return
            var currentSpeedEffect = 1f
            speedEffects.forEach {
                if (it.isIncludesIn(timeBundle)) {
                    currentSpeedEffect = it.speedValue
                }
            }
            // Changes of 0.1 or less are ignored: at speed 1.0 an effect of 1.05 leaves the player
            // alone, while 2.0 is applied.
            if (abs(currentSpeedEffect - playerSpeed) > 0.1f) {
                playerSpeed = currentSpeedEffect
                videoPlayer?.setPlaybackParameters(PlaybackParameters(playerSpeed))
                additionalAudioSourcesPlayer?.setSpeed(playerSpeed)
            }

        } else if (playerSpeed != 1f) {
            playerSpeed = 1f
            videoPlayer?.setPlaybackParameters(PlaybackParameters(playerSpeed))
            additionalAudioSourcesPlayer?.setSpeed(playerSpeed)
        }
    }

    /**
     * Works only on the current range: a cached entry gets the latest draw size, draw params and
     * rotation, otherwise the file is probed for its first video track. If no format can be read
     * nothing is stored, and getDecodeParams then fails on the map lookup.
     */
    private fun calculateDecodeParams() {
        getCurrentVideoRecordRange()?.let { range ->
            // if DecodeParams are already calculated for this range,
            //just update necessary properties
            decodeParamsMap[range.mediaId]?.let { decodeParams ->
                decodeParams.setDrawSize(drawSize)
                decodeParams.setDrawParams(range.drawParams)
                decodeParams.applyExternalRotate(range.rotation.angle)
                return
            }

            getMediaFormat(range.sourceUri, context)?.let { mediaFormat ->
                val newDecodeParams = DecodeParams(
                    mediaFormat = mediaFormat,
                    drawParams = range.drawParams,
                    drawSize = drawSize
                )
                newDecodeParams.applyExternalRotate(range.rotation.angle)
                decodeParamsMap[range.mediaId] = newDecodeParams
            }
        }
    }

    /**
     * Position on the whole timeline: the duration of all ranges before the current window, as
     * given by calculateDuration, plus the position inside the current clip; 0 without a player.
     */
    private fun getCurrentPlayerPosition(): Long {
        //get current player progress
        return videoPlayer?.let { player ->
            val durationBeforeCurrentWindow =
                videoRanges.take(player.currentWindowIndex).calculateDuration()
            // This return leaves the function directly, so the elvis fallback applies only when
            // videoPlayer is null.
            return (durationBeforeCurrentWindow + player.currentPosition)
        } ?: 0L
    }

    /**
     * requireNotNull throws when there is no player or the window index has no matching range.
     */
    private fun getDecodeParams(): DecodeParams {
        val videoRange = requireNotNull(getCurrentVideoRecordRange())
        calculateDecodeParams()
        return decodeParamsMap.getValue(videoRange.mediaId)
    }

    /**
     * Returns the first track whose MIME type starts with mimePrefix; a track without a MIME type
     * counts as an empty string and never matches. An IOException gives null, and the extractor is
     * released in every case.
     */
    private fun getMediaFormat(uri: Uri, context: Context, mimePrefix: String = "video/") : MediaFormat? {
        val extractor = MediaExtractor()

        return try {
            extractor.setDataSource(context, uri, null)
            (0 until extractor.trackCount).firstNotNullOfOrNull { i ->
                val mediaFormat = extractor.getTrackFormat(i)
                val mime = mediaFormat.getString(MediaFormat.KEY_MIME) ?: ""
                if (mime.startsWith(mimePrefix)) {
                    mediaFormat
                } else {
                    null
                }
            }
        } catch (e: IOException) {
            null
        } finally {
            extractor.release()
        }
    }

    /**
     * Each range becomes one child item clipped to playFromMs to playToMs, in list order, so
     * player window indices line up with videoRanges indices, which getCurrentVideoRecordRange
     * relies on. The true flag makes the concatenation atomic, so repeat applies to the sequence
     * as a whole.
     */
    private fun prepareMediaSource(videoRanges: List<VideoRecordRange>): MediaSource {
        val factory = DefaultMediaSourceFactory(context)

        val mediaSources =
            ConcatenatingMediaSource(
                true
            )

        videoRanges.forEach { range ->
            //prepare clipped media sources
            mediaSources.addMediaSource(
                factory.createMediaSource(
                    MediaItem.Builder()
                        .setUri(range.sourceUri)
                        .setClippingConfiguration(
                            MediaItem.ClippingConfiguration.Builder()
                                .setStartPositionMs(range.playFromMs)
                                .setEndPositionMs(range.playToMs)
                                .build()
                        )
                        .build()
                )
            )
        }
        return mediaSources
    }

    /**
     * Only ranges whose additionalAudioSourceUri is not Uri.EMPTY get a source. Each one starts at
     * the timeline offset of its window and plays for the range's playback duration from
     * playFromMs in its own file; i is the index in the full list, so skipped ranges still shift
     * later offsets correctly.
     */
    private fun setupAdditionalAudioSources() {
        val musicEffectList = videoRanges.mapIndexedNotNull { i, videoRange ->
            if (videoRange.additionalAudioSourceUri != Uri.EMPTY) {
                ExoPlayerAdditionalAudioSource(
                    uuid = videoRange.mediaId,
                    sourceUri = videoRange.additionalAudioSourceUri,
                    startOnSourceMs = videoRange.playFromMs,
                    effectDurationMs = videoRange.providePlaybackDurationMs(),
                    startOnTimelineMs = durationHelper.calculateDurationTillWindow(i).toLong(),
                    volume = videoRange.additionalAudioSourceVolume
                )
            } else {
                null
            }
        }

        // A present choreographer makes the call return Unit, so the elvis branch runs only when
        // none exists yet.
        additionalAudioSourcesPlayer?.setupWithMusicEffectList(musicEffectList)
            ?: (MusicEffectChoreographer(context).apply {
                setupWithMusicEffectList(musicEffectList)
                additionalAudioSourcesPlayer = this
            })
    }

    /**
     * The time is capped at the current range's playToMs, or at 0 when the window index has no
     * range.
     */
    override fun getCurrentTimeBundle(): TimeBundle? {
        return videoPlayer?.let {
            val videoRange = videoRanges.getOrNull(it.currentWindowIndex)
            TimeBundle(
                window = it.currentWindowIndex,
                time = minOf(it.currentPosition, videoRange?.playToMs ?: 0L)
                    .toInt()
            )
        }
    }

    override fun getCurrentVideoRecordRange(): VideoRecordRange? {
        return videoPlayer?.let { player -> videoRanges.getOrNull(player.currentWindowIndex) }
    }

    /**
     * May be called again: the previous player, surface and texture are released and replaced. The
     * new player is prepared with no media yet; putVideoRanges supplies it.
     */
    override fun init(
        videoListener: PlayerVideoFrameListener,
        audioListener: PlayerAudioFrameListener?
    ) {
        // Only video frames are produced here, so any audio listener is rejected.
        audioListener?.let {
            throw IllegalArgumentException("Audio listener is not supported")
        }

        playerFrameListener = videoListener

        //prepare surface and buffer for player
        with(videoPlayer) {
            this?.release()
        }
        surfaceTexture?.release()
        videoSurface?.release()

        BnBGLUtils.deleteTextures(tex)
        tex = BnBGLUtils.createExternalTextureObject()
        SurfaceTexture(tex).also { surfaceTexture ->
            surfaceTexture.setDefaultBufferSize(drawSize.width, drawSize.height)
            this.surfaceTexture = surfaceTexture
            videoSurface = Surface(surfaceTexture)
        }

        val trackSelector = DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())
        val renderersFactory = DefaultRenderersFactory(context).apply {
            setEnableDecoderFallback(true)
        }

        ExoPlayer.Builder(context, renderersFactory)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .build()
            .apply {
                prepare()
                repeatMode = Player.REPEAT_MODE_ALL
                setVideoSurface(videoSurface)
                volume = videoVolume
                addListener(playerListener)
                playWhenReady = isVideoPlaying
                seekTo(0L)
            }.also { videoPlayer = it }
    }

    /**
     * False without a player; otherwise the window-relative time is turned into a timeline
     * position by durationHelper and compared with the total duration.
     */
    override fun isEnded(): Boolean {
        return getCurrentTimeBundle()?.let { timeBundle ->
            durationHelper.getTotalPositionFromWindowPosition(
                timeBundle.window,
                timeBundle.time
            ) >= durationHelper.totalDuration
        } ?: false
    }

    override fun isPlaying(): Boolean {
        return videoPlayer?.isPlaying ?: false
    }

    /**
     * The IDLE state is reported only when a player exists, but both choreographers are told the
     * video stopped either way.
     */
    override fun pause() {
        videoPlayer?.let { player ->
            player.playWhenReady = false
            isVideoPlaying = false
            listener?.onStateChanged(PlayerState.IDLE)
        }
        musicPlayer?.videoHasStopped()
        additionalAudioSourcesPlayer?.videoHasStopped()
    }

    /**
     * Choreographers receive the timeline position, not the clip position, so audio starts at the
     * matching point of the whole sequence.
     */
    override fun play(loop: Boolean) {
        videoPlayer?.let { player ->
            player.repeatMode = when (loop) {
                true -> Player.REPEAT_MODE_ALL
                false -> Player.REPEAT_MODE_OFF
            }
            player.playWhenReady = true
            isVideoPlaying = true
            musicPlayer?.videoHasStarted(getCurrentPlayerPosition())
            additionalAudioSourcesPlayer?.videoHasStarted(getCurrentPlayerPosition())
        }
    }

    /**
     * Speed is reset to 1 before the new ranges load; the next frame's applySpeed picks the right
     * value again. Returns each range's playFromMs to playToMs interval.
     */
    override fun putVideoRanges(
        videoRanges: List<VideoRecordRange>,
        seekPosition: TimeBundle?
    ): List<LongRange> {
        playerSpeed = 1f
        videoPlayer?.setPlaybackParameters(PlaybackParameters(playerSpeed))

        durationHelper.setVideoRanges(videoRanges)

        // requireNotNull fails if the calling thread has no Looper.
        surfaceTexture?.setOnFrameAvailableListener(
            onSurfaceFrameAvailable,
            Handler(requireNotNull(Looper.myLooper()))
        )

        this.videoRanges.clear()
        this.videoRanges.addAll(videoRanges)

        videoPlayer?.let { player ->
            val shouldPrepare =
                getCurrentPlayerPosition() >= videoRanges.calculateDuration()
            // The second argument is resetPosition: playback returns to the start only when the
            // current timeline position is at or past the new total duration, otherwise it keeps
            // its window and position.
            player.setMediaSource(prepareMediaSource(videoRanges), shouldPrepare)
            player.playWhenReady = isVideoPlaying
        }

        setupAdditionalAudioSources()

        //setup audio player speed to match the video
        additionalAudioSourcesPlayer?.setSpeed(playerSpeed)

        // Additional audio follows the requested play state, while music starts only when the
        // player is actually playing.
        if (additionalAudioSourcesPlayer != null && isVideoPlaying) {
            additionalAudioSourcesPlayer?.videoHasStarted(getCurrentPlayerPosition())
        }

        if (musicPlayer != null && videoPlayer?.isPlaying == true) {
            musicPlayer?.videoHasStarted(getCurrentPlayerPosition())
        }

        seekPosition?.let {
            seekTo(it)
        }

        return videoRanges.map { videoRecordRange ->
            LongRange(videoRecordRange.playFromMs, videoRecordRange.playToMs)
        }
    }

    /**
     * Music effects are cleared through setMusicEffects while a music player exists, so its setup
     * is emptied before it is dropped. onReleased runs synchronously after all resources are
     * freed.
     */
    override fun release(onReleased: () -> Unit) {
        videoPlayer?.release()
        musicPlayer?.videoHasStopped()
        if (musicPlayer != null) setMusicEffects(emptyList()) else musicEffects.clear()
        musicPlayer = null

        additionalAudioSourcesPlayer?.videoHasStopped()
        additionalAudioSourcesPlayer?.setupWithMusicEffectList(emptyList())
        additionalAudioSourcesPlayer = null

        videoPlayer = null

        BnBGLUtils.deleteTextures(tex)
        surfaceTexture?.release()
        surfaceTexture = null

        videoSurface?.release()
        videoSurface = null

        onReleased.invoke()
    }

    override fun rewind() {
        videoPlayer?.seekTo(0, 0L)
        musicPlayer?.restart()
        additionalAudioSourcesPlayer?.restart()
    }

    /**
     * The video seeks within its window, while both choreographers get the same position converted
     * to timeline milliseconds by durationHelper.
     */
    override fun seekTo(timeBundle: TimeBundle) {
        videoPlayer?.seekTo(timeBundle.window, timeBundle.time.toLong())
        additionalAudioSourcesPlayer?.seekTo(
            durationHelper.getPositionMsFromTimeBundle(timeBundle).toLong()
        )
        musicPlayer?.seekTo(durationHelper.getPositionMsFromTimeBundle(timeBundle).toLong())
    }

    /**
     * Only the current range is recomputed here; other cached entries pick up the new size when
     * their frames arrive, because every frame goes through calculateDecodeParams.
     */
    override fun setDrawSize(size: Size) {
        drawSize = size
        surfaceTexture?.setDefaultBufferSize(size.width, drawSize.height)
        calculateDecodeParams()
    }


    override fun setListener(listener: PlayerWrapper.Listener) {
        this.listener = listener
    }

    /**
     * The choreographer receives the musicEffects list itself, and music starts at the current
     * timeline position only if effects exist and playback was requested.
     */
    override fun setMusicEffects(effects: List<MusicEffect>) {
        musicEffects.clear()
        musicEffects.addAll(effects)

        musicPlayer?.setupWithMusicEffectList(musicEffects)
            ?: (MusicEffectChoreographer(context).apply {
                setupWithMusicEffectList(musicEffects)
                musicPlayer = this
            })

        if (musicEffects.isNotEmpty() && isVideoPlaying) {
            musicPlayer?.videoHasStarted(getCurrentPlayerPosition())
        }
    }

    override fun setSpeed(speedEffects: Iterable<SpeedTimedEffect>) {
        this.speedEffects = speedEffects
        applySpeed()
    }

    override fun setSpeedEnabled(isEnabled: Boolean) {
        isSpeedEffectsEnabled = isEnabled
        applySpeed()
    }

    /**
     * Out-of-range values are clamped, for example 1.5 becomes 1; the value is stored so init
     * applies it to later players.
     */
    override fun setVideoVolume(volume: Float) {
        volume.coerceIn(0f, 1f).let {
            videoPlayer?.volume = it
            videoVolume = it
        }
    }

    /**
     * Choreographers receive positionMs; the window index is stored as 0 when there is no player.
     */
    override fun updatePlayerPosition(positionMs: Int, totalPositionMs: Int) {
        musicPlayer?.updatePlayerPosition(positionMs)
        additionalAudioSourcesPlayer?.updatePlayerPosition(positionMs)

        this.currentWindow = videoPlayer?.currentWindowIndex ?: 0
    }
}
