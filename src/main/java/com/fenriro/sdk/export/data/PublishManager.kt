/*
 * Contract for publishing a finished export; publish suspends, so it must be called from a
 * coroutine.
 */
package com.fenriro.sdk.export.data

interface PublishManager {
    suspend fun publish(video: ExportedVideo)
}
