package app.eventsource

import com.launchdarkly.eventsource.EventHandler
import com.launchdarkly.eventsource.MessageEvent

/**
 * Receives the stream's events on the client's threads and hands each to EventSourceManager's
 * callbacks on the main thread; a callback is read when its task runs, so a cleared one is skipped,
 * and so are the events of a handler that a later connect replaced or a detach cleared (such as
 * its close).
 */
class EventSourceHandler(private val manager: EventSourceManager) : EventHandler {
    override fun onOpen() {
        post(CallbackRunnable(manager, 1))
    }

    override fun onClosed() {
        post(CallbackRunnable(manager, 0))
    }

    override fun onMessage(event: String, messageEvent: MessageEvent) {
        val message = mapOf("id" to messageEvent.lastEventId, "event" to event, "data" to messageEvent.data)
        post { EventSourceManager.onMessage?.invoke(message) }
    }

    override fun onComment(comment: String) {}

    override fun onError(t: Throwable) {
        val message = t.message ?: t.toString()
        post { EventSourceManager.onError?.invoke(message) }
    }

    private fun post(task: Runnable) {
        EventSourceManager.mainHandler.post { if (EventSourceManager.handler === this) task.run() }
    }
}
