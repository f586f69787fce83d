/*
 * Plays a sequence of video ranges with their audio and music by splitting the work between an
 * AVPlayerVideo for frames and an AVPlayerMusic for sound. Both players share one
 * AVPlayerAudioToVideoSync, which holds the current window and position. init must run before the
 * other playback methods, because both players are notNull delegates assigned only there.
 * putVideoRanges feeds the ranges to RangeDurationHelper, resets the sync, rebuilds the audio
 * taken from each clip and its optional extra track, and then hands the ranges to the video
 * player. Speed effects, video volume and music effects are stored here and pushed to the players
 * whenever they change.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import android.util.Size
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.PlayerWrapper
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerMusic
import com.fenriro.sdk.playback.internal.avplayer.sync.AVPlayerAudioToVideoSync
import com.fenriro.sdk.playback.internal.avplayer.sync.AVPlayerSync
import com.fenriro.sdk.playback.internal.avplayer.video.AVPlayerVideo
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.MediaPositionExtractor
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

@Suppress("SpellCheckingInspection")
internal class AVPlayerWrapper(
    private val context: Context,
    @Suppress("OPT_IN_USAGE") private val videoDecoderFactory: VideoDecoderFactory,
    private val audioOutputProvider: AVPlayerAudioOutputProvider,
) : PlayerWrapper {

    /**
     * Receives state and restart callbacks from the sync. A restart seeks back to window 0, time 0
     * through rewind.
     */
    private val syncListener: AVPlayerSync.Listener
    /**
     * Holds per-range start and end positions in microseconds. These feed the sync, the audio
     * source timings and the durations returned from putVideoRanges.
     */
    private val durationHelper: RangeDurationHelper
    private val sync: AVPlayerAudioToVideoSync

    private var frameListener: PlayerVideoFrameListener? = null
    private var audioListener: PlayerAudioFrameListener? = null
    private var listener: PlayerWrapper.Listener? = null

    /**
     * Reading either player before init assigns it throws IllegalStateException.
     */
    private var musicPlayer: AVPlayerMusic by Delegates.notNull()
    private var videoPlayer: AVPlayerVideo by Delegates.notNull()

    /**
     * Requested play state. play and pause return early when it already matches, and init copies
     * it onto the newly built video player.
     */
    private var isMediaPlaying = false
    private var currentPlayerState: PlayerState = PlayerState.IDLE
    private var drawSize = Size(720, 1280)

    var videoRanges: List<VideoRecordRange> = emptyList()
        private set
    private var videoVolume = 1f
    private var videoAudios = emptyList<AVPlayerMusic.AudioSource>()
    private var musicEffects = emptyList<AVPlayerMusic.AudioSource>()
    private var isSpeedEffectsEnabled = true
    private var speedEffects = emptyList<SpeedTimedEffect>()

    init {
        syncListener = object : AVPlayerSync.Listener {
            override fun onPlayerStateChanged(state: PlayerState) {
                // Kept so that isEnded can compare it with FINISHED.
                currentPlayerState = state
                listener?.onStateChanged(state)
            }

            override fun onRestarted() {
                Log.d(TAG, "Restart -> rewind")
                rewind()
            }
        }
        durationHelper = RangeDurationHelper(context)
        sync = AVPlayerAudioToVideoSync(syncListener, durationHelper)
    }

    /**
     * Clips a file's audio to the video range. The start is the later of the video start and the
     * extractor's start position, and the end is the earlier of the video end and the extractor's
     * end position. Example: video 1_000_000–5_000_000 us, audio 1_200_000–4_800_000 us gives a
     * start on the source of 1200 ms, a duration of 3600 ms, and a timeline start of offset + 200
     * ms. Any exception yields null, and that clip then adds no audio source.
     */
    private fun createVideoAudioSource(
        uri: Uri,
        uuid: ParcelUuid,
        videoStartUs: Long,
        videoEndUs: Long,
        videoAudioOffsetMs: Long,
        volume: Float,
    ): AVPlayerMusic.AudioSource? = runCatching {
        val extractor = MediaPositionExtractor(context, uri, false)

        val audioStartUs = max(videoStartUs, extractor.extractStartPositionMicroSec(Long.MIN_VALUE))
        val audioEndUs = min(videoEndUs, extractor.extractEndPositionMicroSec(Long.MAX_VALUE))
        extractor.close()
        AVPlayerMusic.AudioSource(
            uuid = uuid,
            playUri = uri,
            startOnSourceMs = CoreTimeUtils.micro2milli(audioStartUs),
            effectDurationMs = CoreTimeUtils.micro2milli(audioEndUs - audioStartUs),
            startOnTimelineMs = videoAudioOffsetMs + CoreTimeUtils.micro2milli(audioStartUs - videoStartUs),
            volume = volume,
            fadeEffect = FadeEffect.EMPTY,
            isSpeedAffected = true,
        )
    }.getOrNull()

    /**
     * Passes events through to the caller's listener, but first recomputes the video speed on
     * every frame so speed effects switch as the position crosses them.
     */
    private val internalFrameListener = object : PlayerVideoFrameListener {
        override fun onBeginVideoFrameReceive() {
            frameListener?.onBeginVideoFrameReceive()
        }

        override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame?) {
            updateVideoSpeed()
            frameListener?.onVideoFrameReceived(frame)
        }
    }

    private val videoPlayerListener = object : AVPlayerVideo.Listener {
        override fun onError(error: PlaybackError) {
            listener?.onError(error)
        }
    }

    override fun getCurrentTimeBundle(): TimeBundle = TimeBundle(sync.currentWindow, sync.currentPositionMs)

    /**
     * Null when the sync window is not an index of videoRanges, for example while no ranges are
     * set.
     */
    override fun getCurrentVideoRecordRange(): VideoRecordRange? = videoRanges.getOrNull(index = sync.currentWindow)

    /**
     * Creates both players. Every method that touches musicPlayer or videoPlayer depends on this
     * having run.
     */
    override fun init(videoListener: PlayerVideoFrameListener, audioListener: PlayerAudioFrameListener?) {
        this.frameListener = videoListener
        this.audioListener = audioListener
        musicPlayer = AVPlayerMusic(
            context = context,
            audioListener = audioListener,
            sync = sync,
            outputProvider = audioOutputProvider,
        )
        videoPlayer = AVPlayerVideo(
            context = context,
            frameListener = internalFrameListener,
            drawSize = drawSize,
            videoDecoderFactory = videoDecoderFactory,
            sync = sync,
        ).apply {
            // Starts in repeat mode. play later replaces repeat with its own argument.
            repeat = true
            this.listener = videoPlayerListener
            isPlaying = isMediaPlaying
        }
    }

    override fun isEnded(): Boolean = currentPlayerState == PlayerState.FINISHED

    override fun isPlaying(): Boolean = isMediaPlaying

    override fun pause() {
        // No-op when already paused. Otherwise video stops first, then music.
        if (!isMediaPlaying) return
        isMediaPlaying = false
        videoPlayer.isPlaying = isMediaPlaying
        musicPlayer.setPlaying(isMediaPlaying)
    }

    override fun play(repeat: Boolean) {
        if (isMediaPlaying) return
        isMediaPlaying = true
        videoPlayer.repeat = repeat
        musicPlayer.setPlaying(isMediaPlaying)
        videoPlayer.isPlaying = isMediaPlaying
    }

    override fun putVideoRanges(videoRanges: List<VideoRecordRange>, seekPosition: TimeBundle?): List<LongRange> {
        val ranges = videoRanges.map { range -> range.copy() }
        // When the video player says the ranges need not be set, nothing changes and the current
        // durations are returned.
        if (!videoPlayer.shouldSetRanges(ranges)) return getResultRangeDurations()
        this.videoRanges = ranges

        // Duration helper
        durationHelper.setVideoRanges(videoRanges = this.videoRanges)
        sync.resetVideo()

        // Audio timings come from durationHelper positions, so they must be rebuilt after
        // setVideoRanges above.
        videoAudios = getVideoAudioSources(videos = this.videoRanges)
        updateMusicPlayerSources()
        musicPlayer.seekTo()

        // The caller's time is relative to the range's playFromMs. For example, window 1 with
        // playFromMs 2000 and time 500 becomes 2500. A window with no range adds 0.
        val localSeekPosition = seekPosition?.let { position ->
            val rangePlayFromMs = this.videoRanges.getOrNull(index = position.window)?.playFromMs ?: 0L
            position.copy(time = position.time + rangePlayFromMs.toInt())
        }
        videoPlayer.setVideoRanges(this.videoRanges, localSeekPosition)
        // Reapplies the current play state to both players after the range switch.
        videoPlayer.isPlaying = isMediaPlaying
        musicPlayer.setPlaying(isMediaPlaying)
        return getResultRangeDurations()
    }

    override fun release(onReleased: () -> Unit) {
        // Stops playback before releasing. onReleased goes only to the video player's release.
        pause()
        musicPlayer.release()
        videoPlayer.release(onReleased = onReleased)
    }

    override fun rewind() {
        seekTo(TimeBundle(0, 0))
    }

    override fun seekTo(timeBundle: TimeBundle) {
        // Ignored until ranges exist. After that, timeBundle.window must be a valid index of
        // videoRanges.
        if (videoRanges.isEmpty()) return
        // Both players are paused while the sync is reset and both are repositioned, then resumed
        // if playback was on.
        if (isMediaPlaying) {
            videoPlayer.isPlaying = false
            musicPlayer.setPlaying(false)
        }
        sync.resetVideo()
        musicPlayer.seekTo()
        // Adds the window's playFromMs, as putVideoRanges does for its seek position.
        videoPlayer.seekTo(timeBundle.window, timeBundle.time + videoRanges[timeBundle.window].playFromMs)
        if (isMediaPlaying) {
            musicPlayer.setPlaying(true)
            videoPlayer.isPlaying = true
        }
    }

    override fun setDrawSize(size: Size) {
        if (drawSize == size) return
        drawSize = size
        videoPlayer.drawSize = size
    }

    override fun setListener(listener: PlayerWrapper.Listener) {
        this.listener = listener
    }

    override fun setMusicEffects(effects: List<MusicEffect>) {
        // Converted once here. updateMusicPlayerSources appends them after the video audio
        // sources.
        musicEffects = effects.map { effect -> AVPlayerMusic.AudioSource.createFrom(source = effect) }
        updateMusicPlayerSources()
    }

    /**
     * Applies the effects to music, sync and video together. Video speed is set now for the
     * current position and again on each frame.
     */
    override fun setSpeed(speedEffects: Iterable<SpeedTimedEffect>) {
        this.speedEffects = speedEffects.toList()
        updateMusicSpeed()
        updateSyncSpeed()
        updateVideoSpeed()
    }

    /**
     * Disabling sends an empty list to music and sync and forces video speed to 1. The stored
     * effects are kept for when speed is enabled again.
     */
    override fun setSpeedEnabled(enabled: Boolean) {
        isSpeedEffectsEnabled = enabled
        updateMusicSpeed()
        updateSyncSpeed()
        updateVideoSpeed()
    }

    override fun setVideoVolume(volume: Float) {
        // Volume is stored inside each video audio source, so a change rebuilds them all. Extra
        // audio tracks keep their own per-range volume.
        if (videoVolume == volume) return
        videoVolume = volume
        videoAudios = getVideoAudioSources(videos = videoRanges)
        updateMusicPlayerSources()
    }

    private fun getResultRangeDurations(): List<LongRange> {
        // One millisecond range per durationHelper position.
        return durationHelper.videoPositions.map { pos ->
            LongRange(
                CoreTimeUtils.micro2milli(pos.startUs),
                CoreTimeUtils.micro2milli(pos.endUs),
            )
        }
    }

    /**
     * Lays clip audio end to end. Each range's audio is offset by the summed lengths of the ranges
     * before it, so ranges of 3_000_000 and 2_000_000 us get offsets of 0 and 3000 ms.
     */
    private fun getVideoAudioSources(videos: List<VideoRecordRange>): List<AVPlayerMusic.AudioSource> {
        var videoAudioOffset = 0L
        val videoAudios = mutableListOf<AVPlayerMusic.AudioSource>()
        videos.forEachIndexed { index, range ->
            val videoPositions = durationHelper.getPosition(window = index)
            val videoStartUs = videoPositions.startUs
            val videoEndUs = videoPositions.endUs

            val videoAudioSource: AVPlayerMusic.AudioSource? = createVideoAudioSource(
                uri = range.sourceUri,
                uuid = range.mediaId,
                videoStartUs = videoStartUs,
                videoEndUs = videoEndUs,
                videoAudioOffsetMs = videoAudioOffset,
                volume = videoVolume,
            )

            // Uri.EMPTY marks a range with no extra audio track.
            val additionalAudioSource: AVPlayerMusic.AudioSource? = if (range.additionalAudioSourceUri != Uri.EMPTY) {
                // Derived from the extra audio URI and the media id, so the same pair gets the
                // same UUID on every rebuild.
                val additionalAudioUuid = UUID.nameUUIDFromBytes("${range.additionalAudioSourceUri}_${range.mediaId}".toByteArray())
                createVideoAudioSource(
                    uri = range.additionalAudioSourceUri,
                    uuid = ParcelUuid(additionalAudioUuid),
                    videoStartUs = videoStartUs,
                    videoEndUs = videoEndUs,
                    videoAudioOffsetMs = videoAudioOffset,
                    volume = range.additionalAudioSourceVolume,
                )
            } else {
                null
            }

            // Advances by the full range length even when no audio source was made, so later clips
            // stay aligned.
            videoAudioOffset += CoreTimeUtils.micro2milli(videoEndUs - videoStartUs)

            videoAudios.addAll(listOfNotNull(videoAudioSource, additionalAudioSource))
        }
        return videoAudios
    }

    private fun updateMusicPlayerSources() {
        // Video audio comes first, then music effects. The whole list is reassigned on each
        // change.
        musicPlayer.audios = videoAudios + musicEffects
    }

    private fun updateMusicSpeed() {
        musicPlayer.setSpeedEffects(if (isSpeedEffectsEnabled) speedEffects else emptyList())
    }

    private fun updateSyncSpeed() {
        sync.setSpeedEffects(if (isSpeedEffectsEnabled) speedEffects else emptyList())
    }

    /**
     * Uses the speed of the last effect in the list that covers the current time bundle, or 1 when
     * none covers it or speed effects are disabled. For example, 2x and 0.5x effects both covering
     * the position give 0.5.
     */
    private fun updateVideoSpeed() {
        val speed =
            if (isSpeedEffectsEnabled) {
                var s = 1f
                val timeBundle = getCurrentTimeBundle()
                speedEffects.forEach { effect ->
                    if (effect.isIncludesIn(timeBundle)) s = effect.speedValue
                }
                s
            } else {
                1f
            }
        videoPlayer.speed = speed
    }

    companion object {
        private const val TAG = "AVPlayerWrapper"
    }
}
