/*
 * publish returns at once without doing anything with the video.
 */
package com.fenriro.sdk.export.data

class DefaultPublishManager : PublishManager {
    override suspend fun publish(video: ExportedVideo) {
        return
    }
}
