package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.NANOSECONDS
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.convert

/**
 * This VideoEditor settings class will manage the change of the part of the video witch should be exported.
 */
open class TrimSettings(parcel: Parcel? = null) : BrivatixSettings(parcel) {

    /**
     * MINIMAL_VIDEO_LENGTH is both the default minimum and the floor that the length setters
     * enforce on the minimum and maximum. UNSPECIFIED_LENGTH (-1) marks a stored length that has
     * not been set.
     */
    companion object {

        /**
         * Minimal trim start and end distance
         */
        private const val MINIMAL_VIDEO_LENGTH = 500000000L // 500ms

        /**
         * Default end time value
         */
        const val UNSPECIFIED_LENGTH = -1L

        /**
         * Android needs this static CREATOR to rebuild TrimSettings from a Parcel. It passes the
         * parcel to the constructor, which restores the stored values.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrimSettings> {
            override fun createFromParcel(source: Parcel) = TrimSettings(source)
            override fun newArray(size: Int): Array<TrimSettings?> = arrayOfNulls(size)
        }
    }

    /**
     * Defines if the user is forced to trim the video.
     */
    var forceTrimMode: ForceTrim by BrivatixSettings.ValueImp(
            ForceTrim.SILENT, ForceTrim::class.java, RevertStrategy.NONE, true, arrayOf<String>(),
            Feature.TRIM, null, null, null, null
    )

    /**
     * This value is true if audio should muted. (Initial mute of original audio track)
     */
    var isMuted: Boolean by BrivatixSettings.ValueImp(
            false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(Event.MUTE_STATE),
            null, null, null, null, null
    )

    /**
     * When a clip is longer than [maximumVideoLengthInNanoseconds]
     * you can define if you only can trim inside the old positions.
     * Set this to true to let the end move with the start time.
     * When doing so the length of the clip still will be within [minimalVideoLengthInNanoseconds]
     * and [maximumVideoLengthInNanoseconds]
     */
    private var allowEndFrameShiftingValue: Boolean by BrivatixSettings.ValueImp(
            false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(Event.MUTE_STATE),
            null, null, null, null, null
    )

    private var startTimeValue: Long by BrivatixSettings.ValueImp(
            0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.START_TIME),
            Feature.TRIM, null, null, null, null
    )

    /**
     * The holder is kept as a field, not only used as a delegate, so hasNonDefaults can ask
     * whether the end time is dirty. A stored -1 means no explicit end.
     */
    private var endTimeValueHolder: BrivatixSettings.Value<Long> = BrivatixSettings.ValueImp(
            -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(Event.END_TIME),
            Feature.TRIM, null, null, null, null
    )

    private var endTimeValue: Long by endTimeValueHolder

    private var minimalVideoLengthValue: Long by BrivatixSettings.ValueImp(
            MINIMAL_VIDEO_LENGTH, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(Event.MIN_TIME),
            Feature.TRIM, null, null, null, null
    )

    /**
     * A stored value of -1 or less means no maximum. The getter then falls back to the full video
     * duration.
     */
    private var maximumVideoLengthInNanosecondsValue: Long by BrivatixSettings.ValueImp(
            -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(Event.MAX_TIME),
            Feature.TRIM, null, null, null, null
    )

    /**
     * When a clip is longer than [maximumVideoLengthInNanoseconds]
     * you can define if you only can trim inside the old positions.
     * Set this to true to let the end move with the start time.
     * When doing so the length of the clip still will be within [minimalVideoLengthInNanoseconds]
     * and [maximumVideoLengthInNanoseconds]
     */
    private var allowEndFrameShifting: Boolean
        get() = allowEndFrameShiftingValue
        set(value) {
            // The current effective start and end are read before the flag changes. They are then
            // written back so the setters apply the clamping rules of the new mode.
            val startTime = startTimeInNanoseconds
            val endTime = endTimeInNanoseconds
            allowEndFrameShiftingValue = value
            startTimeInNanoseconds = startTime
            endTimeInNanoseconds = endTime
        }

    /**
     * Maximum allowed video length
     */
    var maximumVideoLengthInNanoseconds: Long
        get() = maximumVideoLengthInNanosecondsValue.takeIf { it > 0 }
                ?.run { clamp(minimalVideoLengthValue, videoDurationInNanoseconds) }
                ?: videoDurationInNanoseconds
        set(value) {
            // A negative value stores UNSPECIFIED_LENGTH. A non-negative value is raised to at
            // least 500ms, so 0 becomes 500000000.
            maximumVideoLengthInNanosecondsValue = if (value >= 0) value.butMin(MINIMAL_VIDEO_LENGTH) else UNSPECIFIED_LENGTH
        }

    /**
     * Minimal allowed video length
     */
    var minimalVideoLengthInNanoseconds: Long
        get() = minimalVideoLengthValue
        set(value) {
            // The minimum is never stored below 500ms.
            minimalVideoLengthValue = value.butMin(MINIMAL_VIDEO_LENGTH)
        }

    /**
     * The start position of this clip.
     *
     * If end frame shifting is allowed, the [endTimeInNanoseconds] moves with it.
     */
    var startTimeInNanoseconds: Long
        get() {
            // The stored start is clamped to [end - max, end - min], each floored at 0. With end
            // 10s, min 0.5s and max 3s, the start lands in [7s, 9.5s]. The end getter reads the
            // raw start, so these two getters do not recurse.
            val endTime = endTimeInNanoseconds
            return startTimeValue.clamp(
                    endTime - maximumVideoLengthInNanoseconds butMin 0,
                    endTime - minimalVideoLengthInNanoseconds butMin 0
            )
        }
        set(value) {
            // With end-frame shifting the raw value is stored unclamped. The getter still clamps
            // it on every read.
            startTimeValue =
                    if (allowEndFrameShiftingValue) value
                    else {
                        val endTime = endTimeInNanoseconds
                        value.clamp(
                                endTime - maximumVideoLengthInNanoseconds butMin 0,
                                endTime - minimalVideoLengthInNanoseconds butMin 0
                        )
                    }
        }

    /**
     * The end position of this clip.
     * @see absoluteEndTimeInNanoseconds
     */
    var endTimeInNanoseconds: Long
        get() {
            // A duration of 1 or less counts as unknown. Long.MAX_VALUE is used so the caps below
            // never bind.
            val videoDuration = videoDurationInNanoseconds.takeIf { it > 1 } ?: Long.MAX_VALUE
            val startTime = startTimeValue
            var endTime = endTimeValue
            // A stored end of 0 or less means the end defaults to the full video duration.
            if (endTime <= 0) {
                endTime = videoDurationInNanoseconds
                // When a maximum was set explicitly, this getter persists the default end through
                // the setter. That write clamps it against the start.
                if (maximumVideoLengthInNanosecondsValue != UNSPECIFIED_LENGTH) {
                    endTimeInNanoseconds = endTime
                }
            }
            // The end is kept within [start + min, start + max], each capped at the duration.
            // Start 2s, min 0.5s, max 5s on a 30s video gives [2.5s, 7s].
            return endTime.clamp(
                    startTime + minimalVideoLengthInNanoseconds butMax videoDuration,
                    startTime + maximumVideoLengthInNanoseconds butMax videoDuration
            )
        }
        set(value) {
            // Values of 0 or less are stored unclamped as "unspecified". The write is skipped when
            // the value is unchanged.
            if (value <= 0) {
                if (endTimeValue != value) {
                    endTimeValue = value
                }
            } else if (allowEndFrameShiftingValue) {
                // The start is fixed at its currently clamped position, measured against the old
                // end, before the end moves. This keeps the start where it appears now.
                startTimeValue = startTimeInNanoseconds
                endTimeValue = value
            } else {
                val startTime = startTimeValue
                // Here only a negative duration counts as unknown. The getter also treats 0 and 1
                // as unknown.
                val videoDuration = videoDurationInNanoseconds.takeIf { it >= 0 } ?: Long.MAX_VALUE
                endTimeValue = value.clamp(
                        startTime + minimalVideoLengthInNanoseconds butMax videoDuration,
                        startTime + maximumVideoLengthInNanoseconds butMax videoDuration
                )
            }
        }

    /**
     * This is the same value as [endTimeInNanoseconds].
     * But here is always a value given and not -1 or Long.MAX.
     *
     * When there is no effective value the [videoDurationInNanoseconds] is used.
     */
    val absoluteEndTimeInNanoseconds: Long
        get() = endTimeInNanoseconds.takeIf { it > 0 }
                ?: getStateModel(VideoState::class).durationInNano

    /**
     * The duration of the trimmed clip
     */
    val trimDurationInNanoseconds: Long
        get() = absoluteEndTimeInNanoseconds - startTimeInNanoseconds

    /**
     * Full length of the video in nanoseconds
     */
    val videoDurationInNanoseconds: Long
        get() = getStateModel(VideoState::class).durationInNano


    override fun hasNonDefaults(): Boolean {
        // A dirty end counts as a change only while it does not exceed the video duration.
        val endTimeChanged = endTimeValueHolder.isDirty() && endTimeValue <= videoDurationInNanoseconds
        return super.hasNonDefaults() || endTimeChanged
    }

    final override fun isAllowedWithLicensed(feature: Feature?): Boolean {
        // A null feature is always allowed. Otherwise the licensed feature set decides.
        return if (feature != null) hasFeature(feature) else true
    }

    /**
     * Reset this settings to its default
     */
    override fun reset() {
        super.reset()
        // The trim range is only reset when TRIM is licensed. The backing values are written
        // directly, which skips clamping.
        if (isAllowedWithLicensed(Feature.TRIM)) {
            startTimeValue = 0
            endTimeValue = UNSPECIFIED_LENGTH
        }
    }

    /**
     * Set [endTimeInNanoseconds] with an specified time unit.
     * For example this allows you to set the [endTimeInNanoseconds] to 10 seconds.
     *
     * With this you can convert milliseconds to nanoseconds
     * &`TimeUnit.MILLISECONDS.toNanos(millis)`
     */
    fun setEndTime(time: Long, unit: TimeUnit) {
        endTimeInNanoseconds = time.convert(unit, NANOSECONDS)
    }

    /**
     * Set [startTimeInNanoseconds] and [endTimeInNanoseconds] with an specified time unit.
     * This set duration and keep the length the same.
     *
     * With this you can convert milliseconds to nanoseconds
     * &`TimeUnit.MILLISECONDS.toNanos(millis)`
     */
    fun setStartAndDuration(start: Long, duration: Long, unit: TimeUnit) {
        val sanieStart = start.convert(unit, NANOSECONDS)
        val sanieDuration = duration.convert(unit, NANOSECONDS)

        // The start is pulled back so that start + duration fits in the video. With a 10s video,
        // start 8s and duration 5s, the start becomes 5s and the end 10s. It never goes below 0.
        val fixEndStart = sanieStart butMax (videoDurationInNanoseconds - sanieDuration) butMin 0

        // The raw start is written, so it is not clamped against the old end. The end is then
        // clamped relative to this new start.
        this.startTimeValue = fixEndStart
        endTimeInNanoseconds = fixEndStart + sanieDuration
    }

    /**
     * Set [startTimeInNanoseconds] with an specified time unit.
     *
     * With this you can convert milliseconds to nanoseconds
     * &`TimeUnit.MILLISECONDS.toNanos(millis)`
     */
    fun setStartTime(time: Long, unit: TimeUnit) {
        startTimeInNanoseconds = time.convert(unit, NANOSECONDS)
    }

    /**
     * Set [startTimeInNanoseconds] and [endTimeInNanoseconds] with an specified time unit.
     *
     * With this you can convert milliseconds to nanoseconds
     * &`TimeUnit.MILLISECONDS.toNanos(millis)`
     */
    fun setTime(start: Long, end: Long, unit: TimeUnit) {
        // The raw start is written first, so it is not clamped against the old end. The end is
        // then clamped relative to this new start.
        startTimeValue = start.convert(unit, NANOSECONDS)
        endTimeInNanoseconds = end.convert(unit, NANOSECONDS)
    }

    /**
     * Set the maximum video length with an specified unit.
     *
     * With this you can convert milliseconds to nanoseconds
     * &`TimeUnit.MILLISECONDS.toNanos(millis)`
     */
    fun setMaximumVideoLength(length: Long, unit: TimeUnit) {
        maximumVideoLengthInNanoseconds = length.convert(unit, NANOSECONDS)
    }

    /**
     * Set the minimal video length with an specified unit.
     *
     * With this you can convert milliseconds to nanoseconds
     * &`TimeUnit.MILLISECONDS.toNanos(millis)`
     */
    fun setMinimumVideoLength(length: Long, unit: TimeUnit) {
        minimalVideoLengthInNanoseconds = length.convert(unit, NANOSECONDS)
    }

    /**
     * Defines how strictly the user is forced to trim the video to the allowed length.
     */
    enum class ForceTrim {
        ALWAYS,

        /**
         * This is the default mode.
         */
        SILENT,

        IF_NEEDED,
    }

    /**
     * The event names take the form "TrimSettings.<NAME>". The values above list them to announce
     * changes.
     */
    @BrivatixEvents
    object Event {
        private const val CLASS = "TrimSettings"
        const val MUTE_STATE = "$CLASS.MUTE_STATE"
        const val START_TIME = "$CLASS.START_TIME"
        const val END_TIME = "$CLASS.END_TIME"
        const val MAX_TIME = "$CLASS.MAX_TIME"
        const val MIN_TIME = "$CLASS.MIN_TIME"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }
}
