package recorder

import android.content.Context
import config.RecordConfig
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * One recorder of the Dart side, by id: its recorder, the event channel that carries the recorded
 * PCM when no file is named, and the one that carries its state (1 recording, 0 paused, 2 stopped).
 */
class RecordingSession(private val context: Context, recorderId: String, messenger: BinaryMessenger) {
    var recorder: AudioRecorder? = null
    var streamChannel: EventChannel? = EventChannel(messenger, "com.llfbandit.record/eventsRecord/$recorderId")
    var amplitudeChannel: EventChannel? = EventChannel(messenger, "com.llfbandit.record/events/$recorderId")
    private var streamSink: EventChannel.EventSink? = null
    private var stateSink: EventChannel.EventSink? = null

    init {
        streamChannel!!.setStreamHandler(Sink { streamSink = it })
        amplitudeChannel!!.setStreamHandler(Sink { stateSink = it })
    }

    /**
     * Starts recording to the config's file, or to the PCM stream when it names none. A recording
     * still running is stopped first and the new one starts once it has ended.
     */
    fun startStream(config: RecordConfig, result: MethodChannel.Result) {
        try {
            val current = recorder
            if (current == null) {
                recorder = AudioRecorder(context, { streamSink }, { stateSink })
                CallbackAdapter(this, config, 0, result).invoke(null)
            } else if (current.isRecording()) {
                current.stop(CallbackAdapter(this, config, 0, result))
            } else {
                CallbackAdapter(this, config, 0, result).invoke(null)
            }
        } catch (e: Exception) {
            result.error("record", e.message, null)
        }
    }

    /** Ends the PCM stream of a cancelled recording. */
    fun cleanup() {
        streamSink?.endOfStream()
    }

    /** Tells the Dart side the recorder stopped. */
    fun reset() {
        stateSink?.success(2)
    }

    private class Sink(private val set: (EventChannel.EventSink?) -> Unit) : EventChannel.StreamHandler {
        override fun onListen(arguments: Any?, events: EventChannel.EventSink?) = set(events)

        override fun onCancel(arguments: Any?) = set(null)
    }
}
