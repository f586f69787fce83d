/*
 * Describes playback failures as a closed hierarchy: initialization failure, a failing effect
 * identified by UUID, and video failures grouped by category.
 */
package com.fenriro.sdk.playback

import java.util.UUID

sealed class PlaybackError {
    object Init : PlaybackError()
    data class Effects(val effectId: UUID, val msg: String?) : PlaybackError()

    sealed class Video : PlaybackError() {
        /**
         * Every video failure subtype must supply this code name alongside its optional message.
         */
        abstract val codeName: String

        data class Remote(override val codeName: String, val msg: String?) : Video()
        data class Renderer(override val codeName: String, val msg: String?) : Video()
        data class Source(override val codeName: String, val msg: String?) : Video()
        data class Unexpected(override val codeName: String, val msg: String?) : Video()
        data class Other(override val codeName: String, val msg: String?) : Video()
    }
}
