/*
 * Holds either plain auth values or timeline values, depending on which constructor built it. Both
 * constructors share the loosely typed fields, so a field's real type depends on the constructor
 * used. The timeline constructor builds three TimelineSource views of itself and an empty cache,
 * and remainingTime reads limits from one of those views.
 */
package auth

import app.transcode.hasAudio
import app.transcode.hasVideo
import app.transcode.requireAudio
import app.transcode.requireVideo
import media.MediaInfo
import requests.TimelineRequest
import timelines.TimelineConfig
import timelines.TimelineSource
import timelines.TimelineState

class TokenTimeout {
    val issuer: Any?
    val client: Any?
    var request: Any? = null
    var current: Any? = null
    val source: Any?
    var limits: Any? = null
    var timeline: Any? = null
    var cache: Any? = null

    constructor(issuer: String, client: String?, source: AuthOptions?) {
        this.issuer = issuer
        this.client = client
        this.source = source
    }

    constructor(mediaInfo: MediaInfo?, config: TimelineConfig?, request: TimelineRequest?, current: TimelineState) {
        this.issuer = mediaInfo
        this.client = config
        this.request = request
        this.current = current

        // Each TimelineSource gets this object and its own index (1 for source, 0 for limits, 2
        // for timeline).
        this.source = TimelineSource(this, 1)
        this.limits = TimelineSource(this, 0)
        this.timeline = TimelineSource(this, 2)

        this.cache = mutableMapOf<Any?, Any?>()
    }

    /**
     * Needs request to be a TimelineRequest whose metadata is a TimelineState, and limits to be a
     * TimelineSource; otherwise a cast throws. The video limit counts only when hasVideo is true,
     * and the audio limit only when hasAudio is true. A missing limit counts as Long.MAX_VALUE, so
     * the smaller present limit wins, and the result is Long.MAX_VALUE when neither applies.
     */
    val remainingTime: Long
        get() {
            val meta = (request as TimelineRequest).metadata as TimelineState
            val limitedByVideo = hasVideo(meta)
            val limits = this.limits as TimelineSource

            return minOf(
                if (limitedByVideo)
                    requireVideo(limits) as Long
                else
                    Long.MAX_VALUE,
                if (hasAudio(meta))
                    requireAudio(limits) as Long
                else
                    Long.MAX_VALUE
            )
        }
}
