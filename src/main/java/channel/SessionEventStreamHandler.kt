/*
 * Turns the controller's lifecycle calls and the session listener's events into maps on a Flutter
 * event stream. Every map is built by send. onListen sets the sink and onCancel clears it. While
 * the sink is null, both events and errors are dropped.
 */
package channel

import callback.GetterTokboxCallback
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Session
import com.opentok.android.Stream
import io.flutter.plugin.common.EventChannel
import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController

/**
 * Sends the view's session and stream events on getter_tokbox_event_channel_<viewId>, each as a map
 * with the event's name and the session id the view holds; errors go as stream errors. Events
 * before the Dart side listens are dropped.
 */
class SessionEventStreamHandler(private val controller: GetterTokboxViewController) :
    EventChannel.StreamHandler, GetterTokboxCallback {

    private var events: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        this.events = events
    }

    override fun onCancel(arguments: Any?) {
        events = null
    }

    /**
     * The extra pairs are spread after event and sessionId, so a later pair with the same key
     * would override one of them. sessionId is read from the controller at send time. For example,
     * send("streamCreated", "streamId" to "s1") gives {event=streamCreated, sessionId=<current
     * id>, streamId=s1}.
     */
    private fun send(event: String, vararg values: Pair<String, Any?>) {
        events?.success(
            mapOf("event" to event, "sessionId" to controller.getConnectionState().sessionId, *values)
        )
    }

    fun onConnecting() = send("connecting")

    fun onPublishing() = send("publishing")

    fun onPublisherCreated() = send("publisherCreated")

    fun onDisconnecting() = send("disconnecting")

    fun onDisconnected() = send("disconnected")

    override fun onConnected(session: Session) = send("sessionConnected")

    override fun onDisconnected(session: Session) = send("sessionDisconnected")

    /**
     * Errors go through the stream's error path rather than as a map, so they carry no sessionId.
     */
    override fun onError(error: OpentokError) {
        events?.error("OpentokError", error.message, null)
    }

    override fun onStreamCreated(stream: Stream) = send("streamCreated", "streamId" to stream.streamId)

    override fun onStreamDestroyed(stream: Stream) = send("streamDestroyed", "streamId" to stream.streamId)

    override fun onStreamReceived(stream: Stream) = send("streamReceived", "streamId" to stream.streamId)

    override fun onConnectionCreated(connection: Connection) =
        send("connectionCreated", "connectionId" to connection.connectionId)

    override fun onConnectionDestroyed() = send("connectionDestroyed")

    override fun onReconnecting(session: Session) = send("reconnecting")

    override fun onReconnected(session: Session) = send("reconnected")
}
