package com.fenriro.sdk.playback

import android.graphics.Bitmap
import android.util.Size
import android.view.SurfaceHolder
import androidx.annotation.FloatRange
import androidx.annotation.WorkerThread
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Every call except prepare expects a successful prepare first. VideoPlayerProvider prepares a
 * player only once and afterwards only resizes it. Passing an empty range list, an empty Effects,
 * or null callback and listener resets a pooled player between users.
 */
interface VideoPlayer {
    /**
     * Every method has an empty default body, so implementers override only the events they need.
     * Calls arrive on a worker thread, so views must not be touched directly from them.
     */
    interface Callback {
        /**
         * Called on a worker thread when some error occurs during the playback
         */
        @WorkerThread
        fun onVideoPlaybackError(error: PlaybackError) {}

        /**
         * Called on a worker thread when content [durationsMs] change
         */
        @WorkerThread
        fun onRangeDurationsMsUpdated(durationsMs: List<LongRange>) {}

        /**
         * Called on a worker thread when playback state is changed
         */
        @WorkerThread
        fun onPlayStateChanged(state: PlayerState) {}

        /**
         * Called on a worker thread when playing position [positionMs] is changed
         */
        @WorkerThread
        fun onVideoPositionChanged(positionMs: Int) {}

        /**
         * Called on a worker thread when screenshot [bmp] was taken
         */
        @WorkerThread
        fun onScreenshotTaken(bmp: Bitmap) {}

        /**
         * Called on a worker thread when the [viewport] is changed
         */
        @WorkerThread
        fun onViewportChanged(viewport: GlViewport) {}
    }

    /**
     * Both methods default to doing nothing. Each receives the path of the mask effect being
     * activated, which pairs a start with its done.
     */
    interface MaskEffectsListener {
        //region On Load Mask Effect async call back

        /**
         * Called when an asynchronous effect initialization starts.
         */
        @WorkerThread
        fun onEffectInitialActivationStart(path: String) {
        }

        /**
         * Called when effect is already initialised.
         */
        @WorkerThread
        fun onEffectInitialActivationDone(path: String) {
        }
        //endregion
    }

    /**
     * Current player state.
     */
    val isPlaying: Boolean

    /**
     * True prepare is invoked and successful, false otherwise.
     */
    val isPrepared: Boolean

    /**
     * Prepare underlying player and load its resources, should be invoked first before
     * any other API call.
     * @return True if the player was prepared, false if not due to some internal failures.
     */
    fun prepare(size: Size): Boolean

    /**
     * Set callback which will be attached to the player.
     */
    fun setCallback(callback: Callback?)

    /**
     * Play video and timeline audio.
     */
    fun play(isRepeat: Boolean)

    /**
     * Pause video playback and timeline audio.
     */
    fun pause()

    /**
     * Set video range periods which are played one by one. Defines [ranges] list and
     * [seekTotalPositionMs] the position over all ranges from which playback should start.
     */
    fun setVideoRanges(
        ranges: List<VideoRecordRange>,
        seekTotalPositionMs: Int = -1
    )

    /**
     * Set a video surface ([holder]) into which frames are rendered by the [VideoPlayer].
     */
    fun setSurfaceHolder(holder: SurfaceHolder)

    /**
     * Clear a surface ([holder]) that was used by the [VideoPlayer]
     */
    fun clearSurfaceHolder(holder: SurfaceHolder)

    /**
     * Seek underlying player to certain position.
     * @param positionMs Absolute position of the video range.
     */
    fun seekTo(positionMs: Int)

    /**
     * Set video size (width/height) in pixels.
     * @param size Player surface size in pixels.
     */
    fun setVideoSize(size: Size)

    /**
     * Set player volume, From 0.0 - 1.0.
     */
    fun setVolume(@FloatRange(0.0, 1.0) volume: Float)

    /**
     * Enables or disables object effects.
     */
    fun enableObjectEffects(enable: Boolean)

    /**
     * Enables or disables speed effects.
     */
    fun enableSpeedEffects(enable: Boolean)

    /**
     * Take screenshot with current effects set.
     */
    fun takeScreenshot()

    /**
     * Scale type of player.
     */
    fun setScaleType(scaleType: PlayerScaleType)

    /**
     * Set a [MaskEffectsListener] to listen effect events while setting in [Effects]
     */
    fun setMaskEffectsListener(maskEffectsListener: MaskEffectsListener?)

    /**
     * Set LUT intensity [lutIntensity], from 0.0 to 1.0
     */
    fun setLutIntensity(@FloatRange(0.0, 1.0) lutIntensity: Float)

    /**
     * Set video [effects]
     */
    fun setEffects(effects: Effects)

    /**
     * Set a list of [musicEffects]
     */
    fun setMusicEffects(musicEffects: List<MusicEffect>)

    /**
     * Release the [VideoPlayer].
     */
    fun release(force: Boolean = false)
}
