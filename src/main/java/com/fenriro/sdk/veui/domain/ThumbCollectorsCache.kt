/*
 * Keeps one thumb collector handler per name. The first request for a name starts a
 * ThumbCollectorThread, and later requests reuse that handler. clearCache resets and shuts down
 * each cached handler, then empties the map, so later requests start new threads.
 */
package com.fenriro.sdk.veui.domain

import android.content.Context
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageSender

class ThumbCollectorsCache(
    private val context: Context
) {
    private val collectorHandlers = linkedMapOf<String, ThumbCollectorHandler>()

    fun clearCache() {
        collectorHandlers.forEach {
            it.value.resetData()
            it.value.sendShutdown()
        }
        collectorHandlers.clear()
    }

    fun getCollectorHandler(
        name: String,
        messageHandler: VideoThumbsMessageSender,
        actionOnReset: (() -> Unit)? = null
    ): ThumbCollectorHandler {
        // For a name already cached, the given messageHandler goes unused.
        val collectorHandler = collectorHandlers.getOrPut(name) {
            ThumbCollectorThread(context, messageHandler).startAndGetHandler() as ThumbCollectorHandler
        }
        // Applied on every call, cached handler or not, including a null action.
        collectorHandler.setupResetAction(actionOnReset)

        return collectorHandler
    }
}
