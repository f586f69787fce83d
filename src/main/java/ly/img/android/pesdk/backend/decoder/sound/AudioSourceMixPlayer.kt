package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerBindable
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.SourceCache
import ly.img.android.pesdk.audio.mixing.AudioMixer
import ly.img.android.pesdk.kotlin_extension.BooleanGate
import ly.img.android.pesdk.utils.LoopState
import ly.img.android.pesdk.utils.WorkerThread
import ly.img.android.pesdk.utils.PcmPart
import ly.img.android.pesdk.utils.ResettableValue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class AudioSourceMixPlayer(override var stateHandler: StateHandler) : StateHandlerBindable {

    companion object {

        /**
         * The channel count of the sound output
         */
        const val CHANNEL_COUNT = 2
        /**
         * The sample rate of the sound output
         */
        const val SAMPLE_RATE = 44100
        /**
         * The minimum buffer size for the output
         */
        private val bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)

        /** How much time will be buffered */
        private val bufferTime = PcmPart.howLongIs(bufferSize, SAMPLE_RATE, CHANNEL_COUNT)
    }


    private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
    private val videoPlayState by lazy { stateHandler.getStateModel(VideoState::class.java) }
    private val videoComposition by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }
    private val audioOverlay by lazy { stateHandler.getStateModel(AudioOverlaySettings::class.java) }

    /**
     * Stop and release are wrapped separately, so a failing stop still lets release run.
     */
    private val audioTrack: ResettableValue<AudioTrack> = ResettableValue(
            { it.playState == 0 },
            {
                try {
                    it.stop()
                } catch (e: Exception) {
                }
                try {
                    it.release()
                } catch (e: Exception) {
                }
            },
            {
                // Matches the companion constants: 44100 Hz, stereo, 16-bit PCM, streaming mode,
                // with the minimum buffer size as the track buffer.
                AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize, AudioTrack.MODE_STREAM)
            }
    )

    private var isMuted = trimSettings.isMuted


    private var appIsInForeground = true

    /**
     * The overlay part is rebuilt whenever the overlay asset's audio source changes. It is null
     * when no overlay is set.
     */
    private val overlayPcmPart = ResettableValue<PcmPart?>(
            {
                it?.getSource() != audioOverlay.getAudioTrackAsset()?.getAudioSource()
            },
            {
                it?.release()
            },
            {
                val audioAssetSource = audioOverlay.getAudioTrackAsset()?.getAudioSource()

                if (audioAssetSource == null) {
                    null
                } else {
                    PcmPart(audioAssetSource)
                }
            }

    )

    /**
     * Holds one cached PcmPart per composition part, built from that part's video source.
     */
    private val audioSources = SourceCache(
            videoComposition.getCompositionParts()
    ) { compositionPart -> PcmPart(AudioSource.create(compositionPart.getVideoSource())) }

    private fun getAudioPart(globalTimeNanoSecond: Long) = audioSources
            .getOrNull(videoComposition.getPartIndexAt(globalTimeNanoSecond))

    private fun getCompositionPart(globalTimeNanoSecond: Long) = videoComposition
            .getPartAt(globalTimeNanoSecond)

    /**
     * The current audio part
     *
     * This audio part should be called when ever this is the case:
     * + Play started
     * + After source switch this value in the firts call that matches an time that is after a new source started
     */
    private var currentAudio: PcmPart? = null
    private var currentGlobalTimeNanoseconds = 0L

    /**
     * This is the lock that is used by [AudioSourceMixPlayer.play]
     */
    private val startLock = ReentrantLock(true)

    /**
     * set if the sound should play or not.
     * This will pause the decode thread.
     * This change will take a small delay with will differently be in dependence with the current audioTrack buffer
     */
    var isPlaying = false
        /**
         * Every change re-evaluates the decode gate.
         */
        private set(value) {
            field = value
            updateShouldDecodeAndPlay()
        }

    /**
     * This is the boolean gate that will start and stop the decode thread
     */
    private var doDecodeAndPlay = BooleanGate(!isMuted && appIsInForeground && isPlaying)

    /**
     * Written by seek() on the caller's thread, then read and cleared by the decoder thread. A
     * value of -1 means no pending seek.
     */
    @Volatile
    private var seekTime = -1L

    /**
     * This is the run body of the decode thread that will decode and play the audio
     */
    private val audioDecoderRunnable: ((LoopState) -> Unit) = lb@{
        while (it.isRunning) {
            if (appIsInForeground && !isMuted && isPlaying) {
                // the time when the video is playing
                val videoTime = videoPlayState.presentationTimeInNanoseconds
                /** the time from where we start to write the new audio */
                var time = currentGlobalTimeNanoseconds

                // If the stored time out of the tolerance then use the time from the video.
                // This will reset the buffer which should give the audioTrack less to do.
                if (time < videoTime - bufferTime || time > videoTime + bufferTime) {
                    time = videoPlayState.presentationTimeInNanoseconds
                }

                val track = audioTrack.value
                if (track.playState != AudioTrack.PLAYSTATE_PLAYING) {
                    track.play()
                }
                // A pending seek overrides the computed time and is consumed exactly once.
                if (seekTime >= 0) {
                    time = seekTime
                    seekTime = -1
                }
                currentGlobalTimeNanoseconds = playAudioAt(track, time)
            }

            synchronized(it.lock) {
                // The loop waits while the gate is closed (paused, muted or in background); the
                // wait is bounded to 1000 ms, so the loop re-checks isRunning even without a notify.
                if (it.isRunning && (it.shouldWait || !doDecodeAndPlay.isOpen)) {
                    try {
                        it.lock.wait(1000L)
                    } catch (e: InterruptedException) {
                    }
                }
            }
        }

        // The track is stopped and released on the decoder thread after the loop ends.
        audioTrack.reset(true)
    }


    /**
     * This is thread that will start or stop in dependencies if the Video should play its audio or not.
     *
     */
    private val decoderThread = ResettableValue<WorkerThread>(null, {
        // The gate is opened before terminating, so nothing held back by it stays blocked.
        doDecodeAndPlay.set(true)
        it.terminate()
    }, {
        // here we make a new instance of the Thread when no one exists
        WorkerThread("audio mix decoder", audioDecoderRunnable).apply {
            // start the Thread in the background
            start()
        }
    })

    init {
        stateHandler.registerSettingsEventListener(this)
    }

    /**
     * Pause the audio play
     */
    fun pause() {
        isPlaying = false
    }

    /**
     * Play the audio from the video
     */
    fun play() {
        isPlaying = true
        // The lock serializes access, so concurrent play() calls cannot race to create the decoder
        // thread.
        startLock.withLock { decoderThread.value }
    }


    /**
     * This will stop the decoding thread and release all audio about the current play
     */
    fun stop() {
        isPlaying = false
        // The thread is destroyed before the sources are released, so decoding cannot read a
        // released source.
        decoderThread.destroy()

        audioSources.releaseAll()
    }

    fun seek(seekTime : Long = Long.MAX_VALUE) {
        this.seekTime = seekTime
    }

    /**
     * This is called when the app come back into foreground and the activity will be rendered again
     */
    fun onAppResume() {
        setAppIsInForeground(true)
    }

    /**
     * This is called when the app anter the background and the activity will be stopped for updates
     */
    fun onAppPause() {
        setAppIsInForeground(false)
    }

    /**
     * This is called when the app stops
     */
    fun onAppStop() {
        stop()
    }

    fun onMuteChange() {
        setMuted(trimSettings.isMuted)
    }


    /**
     * This will decode the audio at [currentNanoSeconds] and write it into the [audioTrack].
     *
     * @param currentNanoSeconds
     * @return returns the next time that should be decoded
     */
    private fun playAudioAt(audioTrack: AudioTrack, currentNanoSeconds: Long = Long.MAX_VALUE): Long {
        // get audio for the current time
        val currentAudioPart: PcmPart? = getAudioPart(currentNanoSeconds)
        if (currentAudioPart != null) {

            // get the current composition part for the current time
            val currentCompositionPart = getCompositionPart(currentNanoSeconds)

            val overlay = overlayPcmPart.value
            try {
                // output buffer
                var outputBuffer = ShortArray(bufferSize / 2)
                var overlayBuffer: ShortArray? = null

                // only create an overlay buffer if we have an audio overlay
                if (overlay != null) {
                    overlayBuffer = ShortArray(bufferSize / 2)
                }

                var returnTime = -1L
                // this is the local time in the composition part
                if (currentCompositionPart != null) {
                    /** the local time in our current composition part */
                    val localTime = currentCompositionPart.getLocalTime(currentNanoSeconds);

                    // Seeks only when the part changes; within the same part, reading continues
                    // sequentially.
                    if (currentAudioPart != currentAudio) {
                        currentAudioPart.seekTo(localTime)
                        currentAudio = currentAudioPart
                    }

                    if (overlay != null) {
                        // this is the global time from the local + the offset
                        val audioGlobalTime = currentNanoSeconds - trimSettings.startTimeInNanoseconds + audioOverlay.getTimeOffset()

                        // write audio to the overlay buffer
                        overlay.readData(overlayBuffer!!, audioGlobalTime, SAMPLE_RATE, CHANNEL_COUNT)
                    }

                    val writtenSampleFrameCount = currentAudioPart
                            .readData(outputBuffer, localTime, SAMPLE_RATE, CHANNEL_COUNT)

                    if (overlayBuffer != null) {
                        // add audio from overlay and video
                        AudioMixer.mix(outputBuffer, overlayBuffer, audioOverlay.getVolume())
                    }

                    /** the global time after the written audio */
                    val nextTime = currentCompositionPart.toGlobalTime(writtenSampleFrameCount);

                    returnTime = nextTime

                }

                // Play the sound
                audioTrack.write(outputBuffer, 0, outputBuffer.size)
                return returnTime
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the previous time is returned, so the next loop iteration retries
                // from there.
                return currentGlobalTimeNanoseconds
            }
        }

        // With no audio part at this time, the time advances by 1000 ns so the loop moves forward.
        return 1000 + currentNanoSeconds
    }

    private fun setMuted(isMuted: Boolean) {
        this.isMuted = isMuted
        updateShouldDecodeAndPlay()
    }

    private fun setAppIsInForeground(appIsInForeground: Boolean) {
        this.appIsInForeground = appIsInForeground
        updateShouldDecodeAndPlay()
    }

    /**
     * update if audio decoding and playing should continue or not
     */
    private fun updateShouldDecodeAndPlay() {
        doDecodeAndPlay.set(!isMuted && appIsInForeground && isPlaying)
        if (decoderThread.isInitialized) decoderThread.value.state.wake()
    }

    protected fun finalize() {
        // This is the counterpart of the registration done in init.
        stateHandler.unregisterSettingsEventListener(this)
    }

}
