package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.CompositionPartUpdateListener
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

/**
 * The videos of a video composition, one after another on the composition's time line; the video
 * (VideoState's duration) is as long as they are together, each as trimmed.
 */
open class VideoCompositionSettings : BrivatixSettings, CompositionPartUpdateListener {

    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)

    private val parts = CopyOnWriteArrayList<VideoPart>()
    private val partListLock = ReentrantReadWriteLock(true)

    fun getCompositionParts(): List<CompositionPart> = parts

    /** The parts of the composition, in order. */
    val videos: List<CompositionPart>
        get() = parts

    fun acquirePartListReadLock() = partListLock.readLock().lock()

    fun releasePartListReadLock() = partListLock.readLock().unlock()

    fun removeCompositionPart(part: CompositionPart?) = partListLock.write {
        if (part != null && parts.remove(part)) {
            part.removeListener(this)
            updateGlobalTimes()
            dispatchEvent(Event.VIDEO_LIST_CHANGED)
        }
    }

    /** Moves the part to the index. */
    fun moveCompositionParts(part: CompositionPart, toIndex: Int) = partListLock.write {
        if (part is VideoPart && parts.remove(part)) {
            parts.add(toIndex.coerceIn(0, parts.size), part)
            updateGlobalTimes()
            dispatchEvent(Event.VIDEO_LIST_CHANGED)
        }
    }

    /** The index of the part that plays at the time, or -1. */
    fun getPartIndexAt(globalTimeInNano: Long): Int =
        parts.indexOfFirst { globalTimeInNano >= it.getGlobalStartInNano() && globalTimeInNano < it.getGlobalEndInNano() }

    fun getPartAt(globalTimeInNano: Long): CompositionPart? = parts.getOrNull(getPartIndexAt(globalTimeInNano))

    fun addCompositionPart(part: VideoPart) {
        parts.add(part)
        part.addListener(this)
        updateGlobalTimes()
        dispatchEvent(Event.VIDEO_LIST_CHANGED)
    }

    /** A part was trimmed: the parts after it move and the video's length changes. */
    override fun onCompositionPartTrimUpdated(part: CompositionPart) = updateGlobalTimes()

    private fun updateGlobalTimes() {
        var start = 0L
        for (part in parts) {
            part.globalStartInNanoValue = start
            start += part.durationInNano
        }
        if (isBound && parts.isNotEmpty()) {
            getStateModel(VideoState::class.java).durationInNano = start
        }
        dispatchEvent(Event.VIDEO_START_TIME)
    }

    /** A new source drops the composition. */
    @OnEvent("LoadSettings.SOURCE")
    fun onSourceChanged() {
        if (parts.isNotEmpty()) {
            for (part in parts) part.removeListener(this)
            parts.clear()
            dispatchEvent(Event.VIDEO_LIST_CHANGED)
        }
    }

    /** Once the source is known, an empty composition holds the source video. */
    @OnEvent("LoadState.IS_READY")
    fun onSourceReady() {
        val video = getStateModel(LoadState::class.java).videoSource ?: return
        val duration = video.fetchFormatInfo()?.durationInNano ?: return
        if (parts.isEmpty()) addCompositionPart(VideoPart(video, 0L, duration))
    }

    @BrivatixEvents
    object Event {
        private const val CLASS = "VideoCompositionSettings"
        const val VIDEO_LIST_CHANGED = "$CLASS.VIDEO_LIST_CHANGED"
        const val VIDEO_START_TIME = "$CLASS.VIDEO_START_TIME"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoCompositionSettings> {
            override fun createFromParcel(source: Parcel) = VideoCompositionSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoCompositionSettings>(size)
        }
    }
}
