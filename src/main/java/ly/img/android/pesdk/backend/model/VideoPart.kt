/*
 * One trimmed video placed on the composition's time line. The trim bounds the video's own time,
 * globalStartInNanoValue sets where the part starts on the time line, and the time conversions add
 * or subtract the offset between the two. setTrim changes the trim and then notifies every
 * listener.
 */
package ly.img.android.pesdk.backend.model

import android.net.Uri
import java.util.concurrent.CopyOnWriteArraySet
import ly.img.android.pesdk.backend.decoder.VideoSource

/** A video in the composition, trimmed to [trimStartInNano, trimEndInNano) of its own time. */
class VideoPart(
    private val videoSource: VideoSource,
    trimStartInNano: Long,
    trimEndInNano: Long,
) : CompositionPart {

    /** The whole video at the uri. */
    constructor(uri: Uri) : this(VideoSource.create(uri), 0L, VideoSource.create(uri).fetchFormatInfo()?.durationInNano ?: 0L)

    /**
     * A copy-on-write set ignores duplicate listeners and lets a listener add or remove itself
     * while notifications are running.
     */
    private val listeners = CopyOnWriteArraySet<CompositionPartUpdateListener>()

    var trimStartInNano: Long = trimStartInNano
        private set
    var trimEndInNano: Long = trimEndInNano
        private set

    /** Set by the composition when the parts before this one change. */
    var globalStartInNanoValue: Long = 0L

    fun setTrim(startInNano: Long, endInNano: Long) {
        trimStartInNano = startInNano
        trimEndInNano = endInNano
        // Listeners are called after both bounds are set, so they see the new trim.
        for (listener in listeners) listener.onCompositionPartTrimUpdated(this)
    }

    /**
     * If the end lies before the start, the duration is negative.
     */
    val durationInNano: Long
        get() = trimEndInNano - trimStartInNano

    override fun getVideoSource(): VideoSource = videoSource

    override fun getGlobalStartInNano(): Long = globalStartInNanoValue

    override fun getGlobalEndInNano(): Long = globalStartInNanoValue + durationInNano

    /**
     * Example: a global start of 5 s, a trim start of 2 s and a global time of 7 s give a local
     * time of 2 + (7 - 5) = 4 s. toGlobalTime is the exact inverse.
     */
    override fun getLocalTime(globalTimeInNano: Long): Long = trimStartInNano + (globalTimeInNano - globalStartInNanoValue)

    override fun toGlobalTime(localTimeInNano: Long): Long = globalStartInNanoValue + (localTimeInNano - trimStartInNano)

    /**
     * Clamps the time to the range from global start to global end; coerceIn throws
     * IllegalArgumentException if the end lies before the start.
     */
    override fun getInternalPresentationTimeInNano(globalTimeInNano: Long): Long =
        globalTimeInNano.coerceIn(getGlobalStartInNano(), getGlobalEndInNano())

    override fun addListener(listener: CompositionPartUpdateListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: CompositionPartUpdateListener) {
        listeners.remove(listener)
    }
}
