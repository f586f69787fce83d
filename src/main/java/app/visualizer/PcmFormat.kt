package app.visualizer

/** The format of the PCM a track hands its sinks. */
data class PcmFormat(val bitDepth: Int, val sampleRate: Int, val channelCount: Int)
