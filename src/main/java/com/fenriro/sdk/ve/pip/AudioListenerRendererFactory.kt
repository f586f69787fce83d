/*
 * Renderers factory that sends playback audio through a Sonic resampler and then a tee that copies
 * each buffer to the supplied sink. It acts as its own DefaultAudioSink.AudioProcessorChain:
 * buildAudioSink installs it, and ExoPlayer then pulls the processors from getAudioProcessors. The
 * chain's parameter and duration methods pass values through unchanged, so this chain applies no
 * speed change and skips no silence.
 */
package com.fenriro.sdk.ve.pip

import android.content.Context
import com.fenriro.sdk.core.media.RecordingParams
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.audio.AudioCapabilities
import com.google.android.exoplayer2.audio.AudioProcessor
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.SonicAudioProcessor
import com.google.android.exoplayer2.audio.TeeAudioProcessor

class AudioListenerRendererFactory(
    context: Context,
    listener: TeeAudioProcessor.AudioBufferSink
) : DefaultRenderersFactory(context), DefaultAudioSink.AudioProcessorChain {
    /**
     * One tee instance is reused by every processor array this factory returns.
     */
    private val teeAudioProcessor = TeeAudioProcessor(listener)

    /**
     * Returned unchanged because no processor in this chain adjusts speed or pitch.
     */
    override fun applyPlaybackParameters(playbackParameters: PlaybackParameters): PlaybackParameters {
        return playbackParameters
    }

    override fun applySkipSilenceEnabled(skipSilenceEnabled: Boolean): Boolean {
        return skipSilenceEnabled
    }

    /**
     * With no speed change, media time equals playout time.
     */
    override fun getMediaDuration(playoutDuration: Long): Long {
        return playoutDuration
    }

    /**
     * Zero because silence is never removed from the output.
     */
    override fun getSkippedOutputFrameCount(): Long {
        return 0L
    }

    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean,
        enableOffload: Boolean
    ): AudioSink {
        return DefaultAudioSink.Builder()
            .setAudioCapabilities(AudioCapabilities.getCapabilities(context))
            .setAudioProcessorChain(this)
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            .setOffloadMode(if (enableOffload) 1 else 0)
            .build()
    }

    override fun getAudioProcessors(): Array<AudioProcessor> {
        // Order matters: Sonic resamples to RecordingParams.audioSampleRate before the tee, so the
        // listener receives samples at that rate; a fresh Sonic processor is built on every call.
        return arrayOf(
            SonicAudioProcessor().apply {
                setOutputSampleRateHz(RecordingParams.audioSampleRate)
            },
            teeAudioProcessor
        )
    }
}
