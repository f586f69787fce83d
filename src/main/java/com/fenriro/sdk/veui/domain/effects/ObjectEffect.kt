/*
 * Models the objects placed on a video timeline (stickers, text, interaction overlays and blur
 * shapes) as one sealed hierarchy. Every subclass passes the same timing, track-index and
 * placement values up to the base class. Every subclass also overrides equals and hashCode to call
 * the base versions, which replaces the data-class versions. Two effects therefore match only when
 * they are the same subclass with the same uuid. A copy with moved coordinates or a new duration
 * still equals the effect it came from.
 */
package com.fenriro.sdk.veui.domain.effects

import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import androidx.annotation.Keep
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams

sealed class ObjectEffect(
    override val uuid: ParcelUuid,
    override val startOnTimelineMs: Long,
    override val effectDurationMs: Long,
    override val timelineIndex: Int,
    open val coordinatesParams: ObjectEffectCoordinatesParams,
    open val creationTimestampMs: Long,
) : TimedEffect {
    /**
     * The default creationTimestampMs is read from the clock only when the constructor runs
     * without that argument; copy() passes the existing value, so copies keep the original
     * timestamp.
     */
    data class StickerEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),

        val uri: Uri,
        val isHiRes: Boolean,
        val title: String,
        val hiResUrl: String,
    ) : ObjectEffect(
            uuid,
            startOnTimelineMs,
            effectDurationMs,
            timelineIndex,
            coordinatesParams,
            creationTimestampMs,
        ) {
        /**
         * Declaring equals in the body stops the data class from generating one over uri, title
         * and the other properties, so only the subclass and uuid count.
         */
        override fun equals(other: Any?): Boolean = super.equals(other)

        override fun hashCode(): Int = super.hashCode()
    }

    data class TextEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),

        val appearanceParams: TextOnVideoAppearanceParams,
        val bitmap: Bitmap,
        val isCaption: Boolean = false,
    ) : ObjectEffect(
            uuid,
            startOnTimelineMs,
            effectDurationMs,
            timelineIndex,
            coordinatesParams,
            creationTimestampMs,
        ) {
        override fun equals(other: Any?): Boolean = super.equals(other)

        override fun hashCode(): Int = super.hashCode()
    }

    data class InteractionEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),

        val params: InteractionParams,
        val bitmap: Bitmap,
    ) : ObjectEffect(
            uuid,
            startOnTimelineMs,
            effectDurationMs,
            timelineIndex,
            coordinatesParams,
            creationTimestampMs,
        ) {
        override fun equals(other: Any?): Boolean = super.equals(other)

        override fun hashCode(): Int = super.hashCode()
    }

    /**
     * selected is the only mutable property here; changing it leaves equals and hashCode untouched
     * because both read only the uuid.
     */
    data class BlurEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),

        var selected: Boolean,
        val title: String,
        val titleIndex: Int,
        val type: ShapeType,
        val maskBitmap: Bitmap,
        val squareSize: Int,
    ) : ObjectEffect(
            uuid,
            startOnTimelineMs,
            effectDurationMs,
            timelineIndex,
            coordinatesParams,
            creationTimestampMs,
        ) {
        override fun equals(other: Any?): Boolean = super.equals(other)

        override fun hashCode(): Int = super.hashCode()

        @Keep
        sealed class ShapeType {
            companion object {
                /**
                 * Compares against toString, which yields the simple class name ("Circle" for
                 * Circle), so renaming either object changes which strings match.
                 */
                fun isCircle(type: String) = type == Circle.toString()
                fun isSquare(type: String) = type == Square.toString()
            }

            override fun toString(): String {
                return javaClass.simpleName
            }

            object Circle : ShapeType()

            object Square : ShapeType()
        }
    }

    // Effects are identified by their uuid only.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact runtime classes keeps, for example, a StickerEffect and a TextEffect
        // that share a uuid unequal.
        if (javaClass != other?.javaClass) return false

        other as ObjectEffect

        // Timing, coordinates and payload are ignored, so an edited effect still finds its older
        // version in lists or maps.
        if (uuid != other.uuid) return false

        return true
    }

    /**
     * Hashing only the uuid keeps hashCode consistent with equals, which reads no other property.
     */
    override fun hashCode(): Int {
        return uuid.hashCode()
    }
}
