package model

/**
 * What one tokbox view asked for and what its session reported.
 */
class ConnectionState {
    var connectRequested = false
    var publishRequested = false
    var disconnectRequested = false
    var disposeRequested = false
    var isViewReady = false
    var isPublisherReady = false
    var isDisconnected = false

    var sessionId: String? = null
    var connectionId: String? = null

    // The last of connected / disconnected that the session reported holds.
    var sessionConnected = false
        set(value) {
            field = value
            if (value) sessionDisconnected = false
        }
    var sessionDisconnected = false
        set(value) {
            field = value
            if (value) sessionConnected = false
        }
    var connectionCreated = false
    var connectionDestroyed = false
    var publishing = false
    var publishingStopped = false
    var reconnecting = false
    var reconnected = false
    var reconnectCount = 0
    var reconnectFailures = 0

    val isConnected: Boolean
        get() = sessionConnected

    /** Disposed once disconnected, or at once when it never connected. */
    val isDisposed: Boolean
        get() = disposeRequested && (isDisconnected || !connectRequested)

    /** The session dropped without the Dart side asking to disconnect. */
    fun shouldReconnect(): Boolean = sessionDisconnected && !disconnectRequested
}
