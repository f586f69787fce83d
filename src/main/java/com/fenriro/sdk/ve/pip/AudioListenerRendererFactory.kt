package com.fenriro.sdk.ve.pip

import android.content.Context
import com.fenriro.sdk.core.media.RecordingParams
import o9.m_2
import o9.w2_2
import q9.f_2
import q9.g_2
import q9.i0_2
import q9.j0_2
import q9.y_2

/**
 * Builds its own audio sink with this object as the processor chain, so decoded audio passes
 * through teeAudioProcessor to listener.
 */
class AudioListenerRendererFactory(
    context: Context,
    listener: j0_2.a_2
) : m_2(context), y_2.c {
    private val teeAudioProcessor = j0_2(listener)

    /**
     * Playback parameters pass through unchanged.
     */
    override fun applyPlaybackParameters(playbackParameters: w2_2): w2_2 {
        return playbackParameters
    }

    override fun applySkipSilenceEnabled(skipSilenceEnabled: Boolean): Boolean {
        return skipSilenceEnabled
    }

    /**
     * Playout and media duration are treated as equal, with no skipped frames.
     */
    override fun getMediaDuration(playoutDuration: Long): Long {
        return playoutDuration
    }

    override fun getSkippedOutputFrameCount(): Long {
        return 0L
    }

    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean,
        enableOffload: Boolean
    ): y_2 {
        return y_2(
            f_2.c(context),
            this,
            enableFloatOutput,
            enableAudioTrackPlaybackParams,
            if (enableOffload) 1 else 0
        )
    }

    /**
     * The tee is last and sees the output of the processor set to the recording sample rate.
     */
    override fun getAudioProcessors(): Array<g_2> {
        return arrayOf(
            i0_2().apply {
                f(RecordingParams.getAudioSampleRate())
            },
            teeAudioProcessor
        )
    }
}
