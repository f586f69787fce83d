/*
 * Extensions on MediaSource that fetch the audio or video ChunkSource by TrackType, nullable
 * through get or mandatory through require, plus two start code byte patterns of three and four
 * bytes.
 */
package app.transcode

import app.chunks.ChunkSource
import app.media.TrackType

val shortStartCode = byteArrayOf(0, 0, 1)

val longStartCode = byteArrayOf(0, 0, 0, 1)

fun MediaSource.audioChunks(): ChunkSource? = get(TrackType.AUDIO)

fun MediaSource.requireAudioChunks(): ChunkSource = require(TrackType.AUDIO)

fun MediaSource.hasAudio(): Boolean = has(TrackType.AUDIO)

fun MediaSource.hasVideo(): Boolean = has(TrackType.VIDEO)

/**
 * Calls require only after has confirms the track, so a missing track yields null instead.
 */
fun MediaSource.getIfPresent(type: TrackType): ChunkSource? =
    if (has(type)) require(type) else null

fun MediaSource.requireVideoChunks(): ChunkSource = require(TrackType.VIDEO)

fun MediaSource.videoChunks(): ChunkSource? = get(TrackType.VIDEO)

fun MediaSource.chunks(): Iterator<ChunkSource?> {
    return arrayOf(audio, video).toList().iterator()
}
