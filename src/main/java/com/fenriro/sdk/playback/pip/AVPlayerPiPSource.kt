/*
 * Plays one picture-in-picture clip through a player wrapper. Each decoded RGB or YUV frame is
 * drawn into an offscreen framebuffer on an EGL context shared with the caller. The clip's audio
 * goes to an AudioDataSender, with timestamps shifted onto the caller's timeline. A one-permit
 * semaphore makes the player's drawing and the consumer's use of the texture take turns: the
 * player holds it from onBeginVideoFrameReceive to onVideoFrameReceived, and the consumer holds it
 * from update to onUpdateFinished. Audio arrives as handler messages and is cached until a sender
 * exists and, after prepareToPlay, the first video frame fixes the start offset.
 */
package com.fenriro.sdk.playback.pip

import android.content.Context
import android.opengl.GLES20
import android.os.Handler
import android.os.Message
import android.util.Log
import android.util.Size

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.EglSurfaceBase
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.gl.RenderBuffer
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB
import com.fenriro.sdk.core.gl.draw.GLDrawTextureYUV
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.core.pip.PictureInPictureDrawData
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType
import com.fenriro.sdk.core.threads.BaseWorkThread
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.avplayer.AVPlayerFactory
import com.fenriro.sdk.playback.internal.avplayer.AVPlayerWrapper
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.ve.data.VideoBackgroundType
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.processing.MediaPositionExtractor

import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.concurrent.Semaphore

import kotlin.properties.Delegates

internal class AVPlayerPiPSource(
    private val context: Context,
    playerAudioOutputType: AVPlayerAudioOutputType,
    private val shared: EglCore
) : BaseWorkThread<SourceHandler>("AVPlayerPiPSource") {

    companion object {
        private const val MSG_AUDIO_FRAME = 1
        private const val MSG_AUDIO_FLUSH = 2
    }

    private val player = AVPlayerFactory(context, playerAudioOutputType).providePlayerWrapper()
    /**
     * One permit shared by the player's frame callbacks and update/onUpdateFinished, so the
     * framebuffer is never drawn while the consumer reads it.
     */
    private val frameMutex = Semaphore(1)
    private var externalTexDrawer: GLDrawTextureRGB? = null
    private var yuvDrawer: GLDrawTextureYUV? = null
    private var frameBuffer: RenderBuffer? = null
    private var audioSender: AudioDataSender? = null
    private var eglCore by Delegates.notNull<EglCore>()
    private var surface by Delegates.notNull<EglSurfaceBase>()
    /**
     * Its id tags every buffer passed to sendAudioData.
     */
    val audioEncodeParams = AudioEncodeSourceParams.BufferAudio()
    /**
     * Seconds on the caller's timeline that the first aligned audio byte maps to; set in play from
     * nanoseconds.
     */
    private var audioTimebaseSec = Rational()
    /**
     * Clip time of the first audio byte actually sent; -1 is a sentinel meaning no frame has been
     * aligned since the last start.
     */
    private var audioOffsetSec = Rational(-1)
    /**
     * Clip time in seconds at which video started; audio before it is trimmed, and a gap after it
     * is filled with silence.
     */
    private var audioStartOffsetSec = Rational(0)
    private val cachedAudioFrames = LinkedList<AudioSamplesHolder>()
    private var shouldSendAudioFrames = true
    private var audioHandler by Delegates.notNull<Handler>()

    @Volatile
    var isReadyToPlay = false

    private val videoFrameListener = object : PlayerVideoFrameListener {
        // Reuses the buffer when the size matches; otherwise it releases the old one, then
        // allocates and binds a new one of the frame's rotated display size.
        private fun initFrameBufferIfNeeded(size: Size) {
            frameBuffer?.let {
                if (it.width == size.width && it.height == size.height) {
                    return
                } else {
                    it.release()
                }
            }
            frameBuffer = RenderBuffer.prepareFrameBuffer(size)
            val buffer = requireNotNull(frameBuffer)
            BnBGLUtils.bindFrameBuffer(size, buffer)
        }

        private fun drawFrame(frame: PlayerVideoFrameListener.Frame) {
            when (frame) {
                is PlayerVideoFrameListener.Frame.Rgb -> {
                    if (externalTexDrawer == null) {
                        externalTexDrawer = GLDrawTextureRGB(true)
                    }

                    externalTexDrawer?.draw(
                        true,
                        frame.tex,
                        frame.params.vertexMatrix,
                        frame.params.textureMatrix
                    )
                }
                is PlayerVideoFrameListener.Frame.Yuv -> {
                    if (yuvDrawer == null) {
                        yuvDrawer = GLDrawTextureYUV()
                    }

                    yuvDrawer?.draw(
                        frame.params.colorFormat,
                        false,
                        frame.textures,
                        frame.params.vertexMatrix,
                        frame.params.textureMatrix
                    )
                }
            }
        }

        override fun onBeginVideoFrameReceive() {
            frameMutex.acquire()
        }

        // The first non-null frame after prepareToPlay records the player's current time, read as
        // milliseconds, as the audio start and resets the sentinel. Any cached audio is then
        // flushed through sendAudio if a sender is set.
        override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame?) {
            frame?.let {
                if (!isReadyToPlay) {
                    isReadyToPlay = true

                    audioStartOffsetSec = Rational(player.getCurrentTimeBundle().time.toLong(), 1000)
                    audioOffsetSec = Rational(-1)
                    audioSender?.let { aSender ->
                        cachedAudioFrames.forEach {
                            sendAudio(aSender, it)
                        }
                        cachedAudioFrames.clear()
                    }
                }

                player.setDrawSize(frame.params.rotatedDisplaySize)
                initFrameBufferIfNeeded(frame.params.rotatedDisplaySize)
                drawFrame(frame)
            }

            // Released even for a null frame, so the permit taken in onBeginVideoFrameReceive is
            // always returned.
            frameMutex.release()
        }
    }

    private val audioFrameListener = object : PlayerAudioFrameListener {
        override fun onAudioFrameReceived(frame: AudioSamplesHolder) {
            audioHandler.sendMessage(
                Message.obtain(audioHandler, MSG_AUDIO_FRAME, frame)
            )
        }

        override fun flush() {
            audioHandler.sendMessage(
                Message.obtain(audioHandler, MSG_AUDIO_FLUSH)
            )
        }
    }

    /**
     * A source counts as ready only once input has supplied a non-empty list.
     */
    private fun isReady(wrapper: AVPlayerWrapper) = wrapper.videoRanges.isNotEmpty()

    override fun constructHandler() = SourceHandler(this)

    fun getType(): PiPParamsSourceType = PiPParamsSourceType.EXTRA

    fun init() {
        // Created without a Looper argument, so it binds to the looper of the thread calling init;
        // init must therefore run before any audio frame arrives.
        audioHandler = Handler {
            when (it.what) {
                MSG_AUDIO_FRAME -> {
                    val frame = it.obj as AudioSamplesHolder
                    val aSender = audioSender

                    // shouldSendAudioFrames is true until play is called without a sender, so
                    // before play, frames are cached rather than dropped.
                    if (shouldSendAudioFrames.not()) {
                        frame.release()
                    } else if (aSender == null) {
                        cachedAudioFrames += frame
                    } else {
                        sendAudio(aSender, frame)
                    }
                }
                // Drops cached frames, releasing each, so stale audio is not sent after the player
                // flushes.
                MSG_AUDIO_FLUSH -> {
                    cachedAudioFrames.forEach(AudioSamplesHolder::release)
                    cachedAudioFrames.clear()
                }
            }
            true
        }
        player.init(videoFrameListener, audioFrameListener)
    }

    /**
     * Only the first entry is used; an empty list clears the player's ranges, which makes isReady
     * false.
     */
    fun input(files: List<PictureInPictureSourceParams>) {
        if (files.isEmpty()) {
            player.putVideoRanges(emptyList())
        } else {
            val (uri, volume) = files.first()

            Log.d("AudioPreProcessor", "Input volume = $volume, uri = $uri")

            // The end position, found with no upper bound, serves as the duration and is converted
            // from microseconds to milliseconds.
            val duration = MediaPositionExtractor(context, uri, true)
                .use { it.extractEndPositionMicroSec(Long.MAX_VALUE) }

            val videoRecordRange = VideoRecordRange(
                sourceUri = files.first().uri,
                durationMs = CoreTimeUtils.micro2milli(duration),
                speed = 1f,
                type = VideoSourceType.GALLERY,
                drawParams = VideoDrawParams(
                    scaleType = VideoScaleType.CenterInside(
                        backgroundType = VideoBackgroundType.Black
                    )
                ),
                pipApplied = true,
                containsAudio = true
            )

            player.putVideoRanges(listOf(videoRecordRange))
            player.setVideoVolume(volume)
        }
    }

    fun onUpdateFinished() {
        frameMutex.release()
    }

    /**
     * Does nothing without video ranges. A null sender makes later frames be released instead of
     * cached.
     */
    fun play(audioSender: AudioDataSender?, audioTimeNS: Long) {
        if (!isReady(player)) {
            return
        }

        shouldSendAudioFrames = audioSender != null

        // Converts nanoseconds to seconds as an exact fraction, for example 2_500_000_000 ns
        // becomes 2.5 s.
        audioTimebaseSec = Rational(audioTimeNS, CoreTimeUtils.second2nano(1.0))

        // Cached frames are drained only after the first video frame has fixed
        // audioStartOffsetSec. Otherwise they stay until onVideoFrameReceived flushes them.
        if (isReadyToPlay) {
            for (frame in cachedAudioFrames) {
                if (audioSender != null) {
                    sendAudio(audioSender, frame)
                } else {
                    frame.release()
                }
            }


            cachedAudioFrames.clear()
        }

        this.audioSender = audioSender
    }

    // Aligns audio timestamps to the video start: trims samples before the start offset
    // or pads with silence when the first samples arrive after it.
    private fun sendAudio(audioSender: AudioDataSender, frame: AudioSamplesHolder) {
        val audioDataToSend: AudioSamplesHolder

        // Trim case. With a hypothetical 1000 bytes per second and a 4-byte sample, a start of 1.0
        // s and a frame at 0.9 s give 100 bytes to skip. audioOffsetSec becomes 0.9 + 0.1 = 1.0,
        // and the sliced remainder is stamped at audioTimebaseSec.
        if (frame.timestampSec <= audioStartOffsetSec) {
            val offsetDiff = audioStartOffsetSec - frame.timestampSec
            val byteOffset = ((offsetDiff) * Rational(RecordingParams.oneSecondsBytes.toLong()))
                .toInt()
                .let { intOffset -> intOffset - intOffset % RecordingParams.audioSampleSize }

            // The whole frame lies before the start offset, so it is dropped.
            if (byteOffset >= frame.buffer.limit()) {
                frame.release()
                return
            }

            audioOffsetSec = audioStartOffsetSec - offsetDiff + Rational(byteOffset.toLong(), RecordingParams.oneSecondsBytes.toLong())

            (frame.buffer as Buffer).position(byteOffset)
            audioDataToSend = frame.createCopy(audioTimebaseSec, frame.buffer.slice())
        } else {
            // Only the first frame after the start offset, while the sentinel holds, inserts
            // silence. Later frames reuse the stored offset.
            if (audioOffsetSec.toLong() < 0) {
                val offsetDiff = frame.timestampSec - audioStartOffsetSec
                val diffBytes = (offsetDiff * Rational(RecordingParams.oneSecondsBytes.toLong()))
                    .toInt()
                    .let { intOffset -> intOffset - intOffset % RecordingParams.audioSampleSize }

                // Example with the same hypothetical figures: a start of 1.0 s and a frame at 1.05
                // s give 50 bytes, rounded to 48. The 48 zero bytes are sent at audioTimebaseSec,
                // audioOffsetSec becomes 1.002, and the frame is stamped 0.048 s later.
                audioOffsetSec = if (diffBytes > 0) {
                    val buffer = ByteBuffer.allocateDirect(diffBytes)

                    audioSender.sendAudioData(
                        audioEncodeParams.id,
                        SimpleAudioSamplesHolder(audioTimebaseSec, buffer)
                    )

                    audioStartOffsetSec + offsetDiff - Rational(diffBytes.toLong(), RecordingParams.oneSecondsBytes.toLong())
                } else {
                    audioStartOffsetSec
                }
            }

            // Every later frame keeps its spacing from the first sent byte, shifted onto the
            // caller's timebase.
            audioDataToSend = frame.createCopy(audioTimebaseSec + frame.timestampSec - audioOffsetSec)
        }

        audioSender.sendAudioData(audioEncodeParams.id, audioDataToSend)
    }

    /**
     * A separate EglCore shares the caller's context, so the framebuffer texture is usable there.
     * The 64x64 offscreen surface only makes the context current, and drawing goes into
     * frameBuffer.
     */
    override fun preRunInit() {
        eglCore = EglCore(shared.eglContext, EglCore.FLAG_TRY_GLES3)
        surface = OffscreenSurface(eglCore, 64, 64)
        surface.makeCurrent()
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDisable(GLES20.GL_BLEND)
        BnBGLUtils.setupBlend()
    }

    /**
     * With no ranges, the source is marked ready at once so nothing waits for a frame that will
     * never come. Otherwise readiness is cleared until the first video frame arrives.
     */
    fun prepareToPlay() {
        if (!isReady(player)) {
            isReadyToPlay = true
            return
        }

        isReadyToPlay = false

        player.play(false)
    }

    fun release(onReleased: () -> Unit) {
        player.release(onReleased)
    }

    fun seekTo(timeNS: Long) {
        if (!isReady(player)) {
            return
        }

        player.seekTo(TimeBundle(0, timeNS.toInt()))
    }

    fun setVolume(volume: Float) {
        player.setVideoVolume(volume)
    }

    /**
     * Dropping the sender means later audio is cached again, or released if the last play had no
     * sender.
     */
    fun stopPlayback() {
        player.pause()
        audioSender = null
    }

    /**
     * Drawers and the framebuffer are released while their EGL context still exists.
     */
    override fun postRunClear() {
        externalTexDrawer?.release()
        frameBuffer?.release()
        yuvDrawer?.release()
        eglCore.release()
        surface.release()
    }

    /**
     * Blocks until the player finishes drawing. The permit stays held, even when null is returned
     * before the first frame, until onUpdateFinished; skipping that call stalls the player at
     * onBeginVideoFrameReceive.
     */
    fun update(): PictureInPictureDrawData? {
        frameMutex.acquire()

        return frameBuffer?.let {
            PictureInPictureDrawData(
                textureId = it.textureId,
                isTextureExternal = false,
                isFlipVertical = false,
                textureMatrix = BnBGLUtils.getIdentityMatrix(),
                width = it.width,
                height = it.height
            )
        }
    }
}
