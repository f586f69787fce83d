/*
 * Models the three kinds of stored object effect as a sealed hierarchy, so a when over it can
 * cover Text, Sticker and Blur with no else branch. Each subclass is a data class that overrides
 * all six shared properties and passes the same values to the base constructor, so reading a
 * property through the base type or through the subclass gives one value. The base meets
 * SerializableEffectParams through its timeline start and duration.
 */
package com.fenriro.sdk.veui.domain

import android.net.Uri
import android.os.ParcelUuid
import androidx.annotation.Keep
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams

/**
 * An object effect on the video (text, sticker or blur) as stored in the session file; its
 * picture lives in a file next to the session.
 */
@Keep
sealed class SerializableObjectEffectParams(
    open val uuid: ParcelUuid,
    open val coordinatesParams: ObjectEffectCoordinatesParams,
    override val startOnTimelineMs: Long,
    override val effectDurationMs: Long,
    open val timelineIndex: Int,
    open val creationTimestampMs: Long,
) : SerializableEffectParams {

    /**
     * Adds the rendered picture's uri and the appearance it was drawn with.
     */
    @Keep
    data class Text(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val creationTimestampMs: Long,
        val bitmapUri: Uri,
        val appearanceParams: TextOnVideoAppearanceParams,
    ) : SerializableObjectEffectParams(
        uuid, coordinatesParams, startOnTimelineMs, effectDurationMs, timelineIndex, creationTimestampMs
    )

    /**
     * Adds the sticker's uri and title, plus a high-resolution flag and url.
     */
    @Keep
    data class Sticker(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val creationTimestampMs: Long,
        val uri: Uri,
        val title: String,
        val isHiRes: Boolean,
        val hiResUrl: String,
    ) : SerializableObjectEffectParams(
        uuid, coordinatesParams, startOnTimelineMs, effectDurationMs, timelineIndex, creationTimestampMs
    )

    /**
     * Adds a title with its index, a type kept as a plain String, the picture's uri and
     * squareSize.
     */
    @Keep
    data class Blur(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val creationTimestampMs: Long,
        val title: String,
        val titleIndex: Int,
        val type: String,
        val bitmapUri: Uri,
        val squareSize: Int,
    ) : SerializableObjectEffectParams(
        uuid, coordinatesParams, startOnTimelineMs, effectDurationMs, timelineIndex, creationTimestampMs
    )
}
