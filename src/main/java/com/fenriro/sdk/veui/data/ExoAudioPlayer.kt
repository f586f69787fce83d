/*
 * Wraps one ExoPlayer behind the AudioPlayer interface and routes every player call through
 * doInPlayerScope, so each call runs as a coroutine on MainScope, the main thread. prepareTrack
 * builds the player on its first call, and play, seekTo and the setters do nothing until a player
 * exists. A polling job on Dispatchers.IO ticks about 30 times a second. Each tick posts a check
 * into the player scope that keeps playback inside playbackRange and reports position changes to
 * the listener. release tears down the job, the player and the scope; any later call recreates the
 * scope.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.data.AudioPlayer
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * ExoPlayer based [AudioPlayer]; any operation with the player must be running in a [playerScope].
 */
internal class ExoAudioPlayer(private val context: Context) : AudioPlayer {

    /**
     * Built on the first prepareTrack call; NONE mode does no locking, and the value is only read
     * inside doInPlayerScope blocks.
     */
    private val extractorFactory by lazy(LazyThreadSafetyMode.NONE) {
        val sourceFactory = DefaultDataSource.Factory(context)
        val extractorsFactory = DefaultExtractorsFactory().apply {
            // Enables constant-bitrate seeking, so seekTo can land in files that lack a seek
            // table.
            setConstantBitrateSeekingAlwaysEnabled(true)
        }
        ProgressiveMediaSource.Factory(sourceFactory, extractorsFactory)
    }

    /**
     * Loop window in ms, set by playRangeInLoop and cleared by reset; null means the update job
     * does not enforce a range.
     */
    private var playbackRange: LongRange? = null
    private var positionUpdateListener: ((Long) -> Unit)? = null
    private var player: ExoPlayer? = null

    private var playerScope: CoroutineScope? = MainScope()

    /**
     * Recreates the scope if release nulled it, so calls made after release still run. Blocks are
     * launched asynchronously, so their effects are not yet visible when the caller returns.
     */
    private fun doInPlayerScope(block: () -> Unit) {
        if (playerScope == null) {
            playerScope = MainScope()
        }
        playerScope?.launch {
            block.invoke()
        }
    }

    private var positionUpdateJob: Job? = null
    /**
     * Last position sent to the listener; an unchanged position, for example while paused,
     * produces no callback.
     */
    private var lastPlaybackPosition: Long = 0

    private fun startUpdateJob() {
        // The loop runs on IO and only sleeps; the player itself is touched inside the posted
        // block on the main thread.
        positionUpdateJob = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.LAZY) {
            while (isActive) {
                doInPlayerScope {
                    val p = this@ExoAudioPlayer.player ?: return@doInPlayerScope

                    val range = playbackRange
                    if (range != null) {
                        // Example: with range 2000..5000 and position 5010, the player seeks back
                        // to 2000. Ticks are about 33 ms apart, so playback can pass range.last by
                        // up to one tick.
                        if (p.currentPosition >= range.last) {
                            p.seekTo(range.first)
                        }
                    }
                    if (lastPlaybackPosition != p.currentPosition) {
                        lastPlaybackPosition = p.currentPosition
                        val listener = positionUpdateListener
                        if (listener != null) {
                            // Runs as a separate main-thread coroutine, so currentPosition is read
                            // again when the listener fires, after this tick's block has finished.
                            launch(Dispatchers.Main) {
                                listener.invoke(p.currentPosition)
                            }
                        }
                    }
                }
                delay(POSITION_UPDATE_DELAY_MS)
            }
        }
        positionUpdateJob?.start()
    }

    override fun prepareTrack(uri: Uri) {
        Log.d(TAG, "prepareTrack - ${uri.path}")
        doInPlayerScope {
            val mediaSource = extractorFactory.createMediaSource(MediaItem.fromUri(uri))
            val p = player
            if (p != null) {
                // true resets position and state for the new source; seekTo(0) and prepare then
                // restart it from the beginning.
                p.setMediaSource(mediaSource, true)
                p.seekTo(0)
                p.prepare()
            } else {
                player = ExoPlayer.Builder(context).build().apply {
                    prepare()
                    setMediaSource(mediaSource, true)
                }
            }
        }
    }

    override fun repeat(enabled: Boolean) {
        doInPlayerScope {
            player?.repeatMode = if (enabled) {
                Player.REPEAT_MODE_ALL
            } else {
                Player.REPEAT_MODE_OFF
            }
        }
    }

    override fun play(repeat: Boolean, fromMs: Long) {
        Log.d(TAG, "play")
        doInPlayerScope {
            player?.apply {
                repeatMode = if (repeat) {
                    Player.REPEAT_MODE_ALL
                } else {
                    Player.REPEAT_MODE_OFF
                }
                seekTo(fromMs)
                play()
            }
        }
    }

    // [startMs, endMs] - audio track playing range
    override fun playRangeInLoop(startMs: Long, endMs: Long) {
        Log.d(TAG, "play")
        // An endMs of 0 or less leaves any earlier playbackRange in place, so a previous window
        // may still apply.
        if (endMs > 0) {
            playbackRange = LongRange(startMs, endMs)
        }

        doInPlayerScope {
            player?.apply {
                repeatMode = Player.REPEAT_MODE_ALL
                seekTo(startMs)
                play()
            }
        }

        // Range enforcement lives in the update job, so the job is started here if it is not
        // already running.
        if (positionUpdateJob?.isActive != true) {
            startUpdateJob()
        }
    }

    override fun pause() {
        Log.d(TAG, "pause")
        doInPlayerScope { player?.pause() }
    }

    override fun seekTo(positionMs: Long) {
        doInPlayerScope { player?.seekTo(positionMs) }
    }

    @Suppress("EmptyFunctionBlock")
    override fun reset(stop: Boolean) {
        Log.d(TAG, "reset(stop=$stop)")
        doInPlayerScope {
            player?.apply {
                // stop moves the player to idle and pause keeps it loaded; both then drop the
                // media items, so hasTrack returns false once this block runs.
                if (stop) stop() else pause()
                clearMediaItems()
            }
        }
        // Cleared at once, while the player calls above run later in the scope.
        playbackRange = null
    }

    override fun release() {
        Log.d(TAG, "release");
        doInPlayerScope {
            // Runs inside the scope it cancels; cancel comes last so that the earlier steps still
            // complete in this block.
            removePositionUpdateListener()
            positionUpdateJob?.cancel()
            positionUpdateJob = null
            player?.release()
            player = null
            playerScope?.cancel()
            playerScope = null
        }
    }

    /**
     * Read synchronously rather than through doInPlayerScope, so the result reflects only player
     * calls that have already run.
     */
    override fun isPlaying(): Boolean = player?.isPlaying == true

    override fun hasTrack(): Boolean {
        val p = player
        return p != null && p.playbackState != Player.STATE_IDLE && p.mediaItemCount > 0
    }

    override fun setSpeed(speed: Float) {
        doInPlayerScope { player?.setPlaybackParameters(PlaybackParameters(speed)) }
    }

    override fun setVolume(trackVolume: Float) {
        doInPlayerScope { player?.volume = trackVolume }
    }

    override fun setPositionUpdateListener(listener: ((Long) -> Unit)) {
        positionUpdateListener = listener
        if (positionUpdateJob?.isActive != true) {
            startUpdateJob()
        }
    }

    override fun removePositionUpdateListener() {
        positionUpdateListener = null
    }

    companion object {
        private const val TAG = "ExoAudioPlayer"
        /**
         * Integer division gives 33 ms.
         */
        private const val POSITION_UPDATE_DELAY_MS = 1_000L / 30L
    }
}
