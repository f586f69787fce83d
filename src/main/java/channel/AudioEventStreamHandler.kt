/*
 * Passes the publisher's audio-level callbacks to a Flutter event stream. onListen stores the sink
 * and onCancel drops it, so any level that arrives while nobody listens is discarded rather than
 * queued.
 */
package channel

import callback.AudioLevelCallback
import io.flutter.plugin.common.EventChannel
import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController

/**
 * Sends the publisher's audio levels (0.0 to 1.0) on getter_tokbox_event_channel_audio_<viewId>.
 */
class AudioEventStreamHandler(controller: GetterTokboxViewController) :
    EventChannel.StreamHandler, AudioLevelCallback {

    private var events: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        this.events = events
    }

    override fun onCancel(arguments: Any?) {
        events = null
    }

    override fun onAudioLevel(audioLevel: Float) {
        events?.success(audioLevel.toDouble())
    }
}
