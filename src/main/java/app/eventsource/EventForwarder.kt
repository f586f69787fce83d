package app.eventsource

/**
 * Forwards an EventSource callback to Flutter as an "event_source/event" call:
 * type 0 forwards a message map, 1 an error text, any other type a close flag.
 */
class EventForwarder(private val plugin: EventSourcePlugin, private val eventType: Int) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        when (eventType) {
            0 -> {
                // A payload that is not a map throws ClassCastException here. It is not converted.
                val message = data as Map<*, *>
                val eventData = mapOf("event" to "message", "data" to message)
                plugin.sendEvent(eventData)
            }

            1 -> {
                val error = data as String
                val eventData = mapOf("event" to "error", "data" to error)
                plugin.sendEvent(eventData)
            }

            else -> {
                // True, as posted by disconnect, reports "manual"; false reports "remote".
                val isCancelByUser = data as Boolean
                val eventData =
                    mapOf("event" to "close", "data" to if (isCancelByUser) "manual" else "remote")
                plugin.sendEvent(eventData)
            }
        }
    }
}
