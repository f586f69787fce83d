/*
 * Builds VideoRecordRange values from any VideoDetails and sums up lists of ranges. Both builders
 * create a new random mediaId and use the default drawParams instead of copying them. The plain
 * conversion copies the additional audio settings. The image-source builder sets imageSourceUri
 * but leaves the additional audio at Uri.EMPTY and volume 1f.
 */
@file:JvmName("VideoRecordRangeKt")

package com.fenriro.sdk.ve.domain

import android.net.Uri
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails

fun VideoDetails.toVideoRecordRange() = VideoRecordRange(
    durationMs = durationMs,
    speed = speed,
    sourceUri = sourceUri,
    playFromMs = playFromMs,
    playToMs = playToMs,
    mimeType = mimeType,
    rotation = rotation,
    type = type,
    pipApplied = pipApplied,
    additionalAudioSourceUri = additionalAudioSourceUri,
    additionalAudioSourceVolume = additionalAudioSourceVolume,
    containsAudio = containsAudio
)

fun createVideoRecordRangeWithImageSource(details: VideoDetails, imageSourceUri: Uri) = VideoRecordRange(
    durationMs = details.durationMs,
    speed = details.speed,
    sourceUri = details.sourceUri,
    playFromMs = details.playFromMs,
    playToMs = details.playToMs,
    mimeType = details.mimeType,
    rotation = details.rotation,
    type = details.type,
    imageSourceUri = imageSourceUri,
    pipApplied = details.pipApplied,
    containsAudio = details.containsAudio
)

/**
 * Gives one trimmed duration per range, in list order.
 */
fun List<VideoRecordRange>.toDurationList(): List<Long> = map(VideoRecordRange::providePlaybackDurationMs)

/**
 * Sums the trimmed durations, so an empty list gives 0; for example, ranges of 3500 and 2000 ms
 * give 5500.
 */
fun List<VideoRecordRange>.calculateDuration() = fold(0L) { acc, next ->
    acc + next.providePlaybackDurationMs()
}

/**
 * This is true if at least one range has pipApplied, and false for an empty list.
 */
fun List<VideoRecordRange>.isPipApplied() = any(VideoRecordRange::pipApplied)

/**
 * Identify video source type.
 *
 * A [VideoSourceType.CAMERA] range with [VideoRecordRange.pipApplied] is reported as [VideoSourceType.PIP],
 * any other range keeps its own type.
 */
fun VideoRecordRange.infoSourceType(): VideoSourceType =
    if (type == VideoSourceType.CAMERA && pipApplied) VideoSourceType.PIP else type

/**
 * Both plain and camera slideshows count as slideshows.
 */
fun VideoSourceType.isSlideshow() = this == VideoSourceType.SLIDESHOW || this == VideoSourceType.CAMERA_SLIDESHOW

/**
 * Only the camera-based types, CAMERA and CAMERA_SLIDESHOW, return true here.
 */
fun VideoSourceType.isTrackApplicable() = this == VideoSourceType.CAMERA || this == VideoSourceType.CAMERA_SLIDESHOW
