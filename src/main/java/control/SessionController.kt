/*
 * Holds one multi-peer session, a shared SessionState and a map of subscribers keyed by stream id.
 * reconnect must run first: it tears down any earlier session with its subscriptions, then builds,
 * wires up and connects a new one. handleStreamReceived and handleStreamDropped keep the map in
 * step with the session's subscriptions. MPSessionListener is the only listener given this
 * controller and the event listener; the others are built with no arguments.
 */
package control

import android.content.Context
import callback.StreamEventListener
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import org.galrino.getter.getter_tokbox.multiple_peer.config.MPSessionOptions
import org.galrino.getter.getter_tokbox.multiple_peer.listener.session.MPSessionConnectionListener
import org.galrino.getter.getter_tokbox.multiple_peer.listener.session.MPSessionListener
import org.galrino.getter.getter_tokbox.multiple_peer.listener.session.MPSessionMuteListener
import org.galrino.getter.getter_tokbox.multiple_peer.listener.session.MPSessionReconnectionListener
import org.galrino.getter.getter_tokbox.multiple_peer.listener.session.MPSessionSignalListener
import org.galrino.getter.getter_tokbox.multiple_peer.listener.session.MPSessionStreamPropertiesListener
import org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber.MPSubscriberAudioLevelListener
import org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber.MPSubscriberAudioStatsListener
import org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber.MPSubscriberListener
import org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber.MPSubscriberRtcStatsReportListener
import org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber.MPSubscriberStreamListener
import org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber.MPSubscriberVideoListener
import org.galrino.getter.getter_tokbox.multiple_peer.listener.subscriber.MPSubscriberVideoStatsListener

/**
 * One multi-peer session: its state, kept by the multi-peer listeners, and a subscriber for each
 * stream other peers publish. reconnect() (also the first connect) joins a new session.
 */
class SessionController(
    private val context: Context,
    private val apiKey: String,
    private val sessionId: String,
    private val token: String,
    private val listener: StreamEventListener?
) {
    /**
     * The same object lives across reconnects, so anything holding it sees the new session's
     * state.
     */
    private val sessionState = SessionState()
    /**
     * This only ever holds subscribers of the current session, because reconnect empties it before
     * building a new one.
     */
    private val subscribers = HashMap<String, Subscriber>()
    private var session: Session? = null

    fun getSessionState(): SessionState = sessionState

    fun reconnect() {
        // Both flags start false, so a new connect is neither connected nor disconnected until the
        // listeners say so.
        sessionState.isConnected = false
        sessionState.isDisconnected = false
        this.session?.let { old ->
            // Detached first, so the old session's disconnect does not start another reconnect.
            old.setSessionListener(null)
            // Each subscriber is unsubscribed from the old session before it disconnects.
            subscribers.values.forEach { old.unsubscribe(it) }
            old.disconnect()
        }
        // The map is cleared after the old session has been handled, since the stream ids belong
        // to the old session.
        subscribers.clear()
        val session = Session.Builder(context, apiKey, sessionId)
            .sessionOptions(MPSessionOptions())
            .build()
        session.setSessionListener(MPSessionListener(this, listener))
        session.setConnectionListener(MPSessionConnectionListener())
        session.setMuteListener(MPSessionMuteListener())
        session.setReconnectionListener(MPSessionReconnectionListener())
        session.setSignalListener(MPSessionSignalListener())
        session.setStreamPropertiesListener(MPSessionStreamPropertiesListener())
        // The session is stored before connect, so a later reconnect can tear it down even if
        // connect throws.
        this.session = session
        session.connect(token)
    }

    /**
     * Calls where the session or the stream is null are ignored.
     */
    fun handleStreamReceived(session: Session?, stream: Stream?) {
        if (session == null || stream == null) return
        val subscriber = Subscriber.Builder(context, stream).build()
        subscriber.setSubscriberListener(MPSubscriberListener())
        subscriber.setStreamListener(MPSubscriberStreamListener())
        subscriber.setVideoListener(MPSubscriberVideoListener())
        subscriber.setAudioLevelListener(MPSubscriberAudioLevelListener())
        subscriber.setAudioStatsListener(MPSubscriberAudioStatsListener())
        subscriber.setVideoStatsListener(MPSubscriberVideoStatsListener())
        subscriber.setRtcStatsReportListener(MPSubscriberRtcStatsReportListener())
        // A stream id seen again overwrites its earlier entry in the map.
        subscribers[stream.streamId] = subscriber
        session.subscribe(subscriber)
    }

    fun handleStreamDropped(session: Session?, stream: Stream?) {
        if (stream == null) return
        // Unknown stream ids are ignored. With a null session, the subscriber still leaves the map
        // but is not unsubscribed.
        val subscriber = subscribers.remove(stream.streamId) ?: return
        session?.unsubscribe(subscriber)
    }

    /**
     * A plain mutable holder. reconnect resets only the two flags and leaves the three ids as they
     * were.
     */
    class SessionState {
        var sessionId: String? = null
        var connectionId: String? = null
        var streamId: String? = null
        var isConnected = false
        var isDisconnected = false
    }
}
