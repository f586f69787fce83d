package app.visualizer

import org.webrtc.AudioTrackSink

/** An audio track that visualizers watch: its id, and the sinks its PCM is handed to. */
interface AudioTrackRegistry {
    fun id(): String

    fun addSink(sink: AudioTrackSink)
}
