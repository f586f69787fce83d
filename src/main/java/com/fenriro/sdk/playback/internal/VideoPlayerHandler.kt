/*
 * Carries requests from other threads to a VideoPlayerThread: each send method packs a request
 * into a Message with its own code and argument, and handleMessage later unpacks it on the
 * handler's looper and calls the matching method on the thread. Messages are handled in the order
 * sent, with two exceptions: sendSeekTo drops any seeks still queued, and sendShutdown clears the
 * whole queue before queuing the release. When the `thread` property is null, incoming messages
 * are ignored.
 */
package com.fenriro.sdk.playback.internal

import android.os.Message
import android.util.Size
import android.view.Surface
import com.fenriro.sdk.internal.WeakHandler
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import java.util.concurrent.CountDownLatch

/**
 * The value each send method packs must match the cast for that code in handleMessage, or the cast
 * fails when the message is handled.
 */
internal class VideoPlayerHandler constructor(renderThread: VideoPlayerThread) :
    WeakHandler<VideoPlayerThread>(renderThread) {

    companion object {
        /**
         * Stores a flag in the int field arg1: true becomes 1 and false becomes 0, so
         * sendPlay(true) arrives at handlePlay as true.
         */
        private fun getIntForBoolean(value: Boolean): Int = if (value) 1 else 0
        /**
         * Any non-zero value reads back as true.
         */
        private fun getBooleanFromInt(value: Int): Boolean = value != 0

        /**
         * Codes are only compared for equality, so they just need to be distinct; a code with no
         * branch makes handleMessage throw.
         */
        private const val MSG_RELEASE_RESOURCES = 1
        private const val MSG_SURFACE_CREATED = 2
        private const val MSG_SURFACE_CHANGED = 3
        private const val MSG_SURFACE_DESTROYED = 4
        private const val MSG_TAKE_SCREENSHOT = 60

        private const val MSG_SETUP_CALLBACK = 10
        private const val MSG_VIDEO_RANGES = 11
        private const val MSG_PLAY = 12
        private const val MSG_PAUSE = 13
        private const val MSG_SEEK_TO = 14
        private const val MSG_SET_VIDEO_VOLUME = 15
        private const val MSG_SET_EFFECTS = 30
        private const val MSG_CLEAR_VISUAL_EFFECTS = 31
        private const val MSG_ENABLE_SPEED_EFFECTS = 32
        private const val MSG_ENABLE_OBJECT_EFFECTS = 33
        private const val MSG_SET_MASK_EFFECTS_LISTENER = 34
        private const val MSG_SET_RENDER_SIZE = 6
        private const val MSG_SET_MUSIC_EFFECTS = 50
        private const val MSG_SET_SCALE_TYPE = 18
        private const val MSG_SET_LUT_INTENSITY = 45
    }

    fun sendSurfaceCreated(surface: Surface) {
        sendMessage(obtainMessage(MSG_SURFACE_CREATED, surface))
    }

    fun sendSurfaceChanged(width: Int, height: Int) {
        sendMessage(obtainMessage(MSG_SURFACE_CHANGED, width, height))
    }

    /**
     * Returns the result of sendMessage, so the caller can tell whether the latch was queued and
     * will reach handleSurfaceDestroyed.
     */
    fun sendSurfaceDestroyed(barrier: CountDownLatch): Boolean {
        return sendMessage(obtainMessage(MSG_SURFACE_DESTROYED, barrier))
    }

    fun sendTakeScreenshot() {
        sendMessage(obtainMessage(MSG_TAKE_SCREENSHOT))
    }

    fun sendSetEffects(effects: Effects) {
        sendMessage(obtainMessage(MSG_SET_EFFECTS, effects))
    }

    fun sendClearEffects() {
        sendMessage(obtainMessage(MSG_CLEAR_VISUAL_EFFECTS))
    }

    fun sendEnableSpeedEffects(enable: Boolean) {
        // This flag travels boxed in obj and is cast back to Boolean, unlike the play flag, which
        // uses arg1.
        sendMessage(obtainMessage(MSG_ENABLE_SPEED_EFFECTS, enable))
    }

    fun sendEnableObjectEffects(enable: Boolean) {
        sendMessage(obtainMessage(MSG_ENABLE_OBJECT_EFFECTS, enable))
    }

    fun sendSetMaskEffectsListener(listener: VideoPlayer.MaskEffectsListener?) {
        sendMessage(obtainMessage(MSG_SET_MASK_EFFECTS_LISTENER, listener))
    }

    fun sendShutdown() {
        // Drops every pending message and callback, so queued requests are discarded and release
        // is the next thing the thread handles.
        removeCallbacksAndMessages(null)
        sendMessage(obtainMessage(MSG_RELEASE_RESOURCES))
    }

    fun setupCallback(callback: VideoPlayer.Callback?) {
        sendMessage(obtainMessage(MSG_SETUP_CALLBACK, callback))
    }

    fun sendVideoRanges(ranges: List<VideoRecordRange>, position: Int) {
        // The position goes in arg1 and the ranges in obj; arg2 is unused.
        sendMessage(obtainMessage(MSG_VIDEO_RANGES, position, 0, ranges))
    }

    fun sendPlay(isRepeat: Boolean) {
        sendMessage(obtainMessage(MSG_PLAY, getIntForBoolean(isRepeat), 0))
    }

    fun sendPause() {
        sendMessage(obtainMessage(MSG_PAUSE))
    }

    fun sendSeekTo(time: Int) {
        // Only the newest seek survives: if seeks to 100, 200 and 300 are queued before the looper
        // runs, only 300 is handled.
        removeMessages(MSG_SEEK_TO) // remove others seeks
        sendMessage(obtainMessage(MSG_SEEK_TO, time))
    }

    fun sendSetVideoVolume(volumeLevel: Float) {
        sendMessage(obtainMessage(MSG_SET_VIDEO_VOLUME, volumeLevel))
    }

    fun sendRenderSize(size: Size) {
        sendMessage(obtainMessage(MSG_SET_RENDER_SIZE, size))
    }

    fun setMusicEffects(musicEffects: List<MusicEffect>) {
        sendMessage(obtainMessage(MSG_SET_MUSIC_EFFECTS, musicEffects))
    }

    fun sendScaleType(scaleType: PlayerScaleType) {
        sendMessage(obtainMessage(MSG_SET_SCALE_TYPE, scaleType))
    }

    fun sendSetLutIntensity(intensity: Float) {
        sendMessage(obtainMessage(MSG_SET_LUT_INTENSITY, intensity))
    }

    override fun handleMessage(msg: Message) {
        // Reads the property once into a local value so the null check holds for the whole
        // dispatch.
        val thread = thread
        if (thread != null) {
            // An unrecognized code throws RuntimeException and does not fail silently.
            when (msg.what) {
                MSG_SURFACE_CREATED -> thread.handleSurfaceCreated(msg.obj as Surface)
                MSG_SURFACE_CHANGED -> thread.handleSurfaceChanged(msg.arg1, msg.arg2)
                MSG_SURFACE_DESTROYED -> thread.handleSurfaceDestroyed(msg.obj as CountDownLatch)
                MSG_RELEASE_RESOURCES -> thread.release()
                // The safe cast lets a null callback pass through as null, where a plain `as`
                // would throw.
                MSG_SETUP_CALLBACK -> thread.setupCallback(msg.obj as? VideoPlayer.Callback)
                MSG_VIDEO_RANGES -> {
                    // Because of type erasure, this cast checks only that obj is a List, not its
                    // element type.
                    thread.handleVideoRanges(msg.obj as List<VideoRecordRange>, msg.arg1)
                }
                MSG_PLAY -> thread.handlePlay(getBooleanFromInt(msg.arg1))
                MSG_PAUSE -> thread.handlePause()
                MSG_SEEK_TO -> thread.handleSeekTo(msg.obj as Int)
                MSG_SET_VIDEO_VOLUME -> thread.handleVideoVolume(msg.obj as Float)
                MSG_SET_EFFECTS -> thread.handleSetEffects(msg.obj as Effects)
                MSG_CLEAR_VISUAL_EFFECTS -> thread.clearVisualEffects()
                MSG_ENABLE_SPEED_EFFECTS -> thread.handleEnableSpeedEffects(msg.obj as Boolean)
                MSG_ENABLE_OBJECT_EFFECTS -> thread.handleEnableObjectEffects(msg.obj as Boolean)
                // A null listener is allowed here as well, through the same safe cast.
                MSG_SET_MASK_EFFECTS_LISTENER -> thread.handleSetMaskEffectsListener(msg.obj as? VideoPlayer.MaskEffectsListener)
                MSG_SET_RENDER_SIZE -> thread.handleSetRenderSize(msg.obj as Size)
                MSG_TAKE_SCREENSHOT -> thread.handleTakeScreenshot()
                MSG_SET_MUSIC_EFFECTS -> thread.handleSetMusicEffects(msg.obj as List<MusicEffect>)
                MSG_SET_SCALE_TYPE -> thread.handleScaleType(msg.obj as PlayerScaleType)
                MSG_SET_LUT_INTENSITY -> thread.handleSetLutIntensity(msg.obj as Float)
                else -> throw RuntimeException("Unknown message " + msg.what)
            }
        }
    }

}
