/*
 * Models the editor's aspect ratio choices as a sealed hierarchy. The four presets are stateless
 * parcelized singletons. Original takes its ratio from the source video's dimensions, and Free
 * holds a ratio callers can change; both start from an injected default provider, so Koin must be
 * running before either is built. detectAspectSettings maps a raw ratio back to a preset where one
 * matches. When Original or Free goes through a Parcel, only a marker is written, so the copy
 * comes back with the default ratio.
 */
package com.fenriro.sdk.ve.data

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.VideoRecordRange
import kotlinx.parcelize.Parcelize
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.math.pow
import kotlin.math.roundToLong

@Keep
sealed class EditorAspectSettings : AspectSettings {

    companion object {
        /**
         * Scales, rounds half up and scales back, e.g. 16/9 = 1.77777… becomes 17777.7, then
         * 17778, then 1.7778.
         */
        private fun Double.roundToNDecimal(n: Int): Double {
            val multiplier = 10.0.pow(n)
            return (this * multiplier).roundToLong() / multiplier
        }

        fun detectAspectSettings(aspect: Double): AspectSettings {
            // Rounding to four places lets computed ratios such as 1920/1080 equal the preset
            // constants exactly; 4/5 rounds to 0.8. Any other value, e.g. 1.0, becomes an Original
            // holding that ratio.
            return when (aspect.roundToNDecimal(4)) {
                1.7778 -> _16_9
                0.5625 -> _9_16
                1.3333 -> _4_3
                0.8 -> _4_5
                else -> Original(AspectRatio(aspect))
            }
        }
    }

    @Keep
    @Parcelize
    object _16_9 : EditorAspectSettings() {
        override val aspectRatio = AspectRatio(16.0 / 9.0)
    }

    @Keep
    @Parcelize
    object _9_16 : EditorAspectSettings() {
        override val aspectRatio = AspectRatio(9.0 / 16.0)
    }

    @Keep
    @Parcelize
    object _4_3 : EditorAspectSettings() {
        override val aspectRatio = AspectRatio(4.0 / 3.0)
    }

    @Keep
    @Parcelize
    object _4_5 : EditorAspectSettings() {
        override val aspectRatio = AspectRatio(4.0 / 5.0)
    }

    @Keep
    class Original() : EditorAspectSettings(), KoinComponent {

        private val appContext by inject<Context>()
        private val defaultAspectRatioProvider by inject<AspectRatioProvider>()

        /**
         * This initializer runs before the secondary constructor body, so the provider is resolved
         * even when an explicit ratio is then assigned.
         */
        override var aspectRatio: AspectRatio = defaultAspectRatioProvider.provide()
            private set

        constructor(aspectRatio: AspectRatio) : this() {
            this.aspectRatio = aspectRatio
        }

        fun setVideoRanges(videoRanges: List<VideoRecordRange>) {
            // Only the first range's source is read; with no ranges Uri.EMPTY is queried, and a
            // null metadata result leaves the ratio unchanged.
            val sourceUri = videoRanges.firstOrNull()?.sourceUri ?: Uri.EMPTY
            FileMetadataRetriever.getForUri(appContext, sourceUri)?.use { metadata ->
                val rotation = metadata.videoRotationDegrees
                // Quarter turns swap the dimensions, e.g. a 1920x1080 stream rotated 90 gives
                // 1080/1920 = 0.5625.
                if (rotation == 90 || rotation == 270) {
                    metadata.height to metadata.width
                } else {
                    metadata.width to metadata.height
                }
            }?.let { (videoWidth, videoHeight) ->
                val ratio = videoWidth.toDouble() / videoHeight
                // A zero height gives Infinity or NaN (0/0); such results are dropped so the
                // previous ratio stays.
                if (!ratio.isInfinite() && !ratio.isNaN()) {
                    aspectRatio = AspectRatio(ratio)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only a marker is written, not the ratio, so the recreated instance reverts to the
         * provider default.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<Original> {
            override fun createFromParcel(parcel: Parcel): Original {
                // Reads back the marker so the parcel position stays aligned with writeToParcel.
                parcel.readInt()
                return Original()
            }

            override fun newArray(size: Int): Array<Original?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    class Free() : EditorAspectSettings(), KoinComponent {

        private val defaultAspectRatioProvider by inject<AspectRatioProvider>()

        override var aspectRatio: AspectRatio = defaultAspectRatioProvider.provide()
            private set

        constructor(aspectRatio: AspectRatio) : this() {
            this.aspectRatio = aspectRatio
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        /**
         * Unlike Original, Free exposes a public setter for its ratio.
         */
        fun setAspect(aspectRatio: AspectRatio) {
            this.aspectRatio = aspectRatio
        }

        companion object CREATOR : Parcelable.Creator<Free> {
            /**
             * Any ratio set through setAspect is lost here; the new instance starts at the
             * default.
             */
            override fun createFromParcel(parcel: Parcel): Free {
                parcel.readInt()
                return Free()
            }

            override fun newArray(size: Int): Array<Free?> {
                return arrayOfNulls(size)
            }
        }
    }
}
