package com.fenriro.sdk.export.data

import android.net.Uri
import android.util.Size

import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.processing.GifMaker

import java.io.File

import kotlin.math.max
import kotlin.math.min

/**
 * @fileName - fileName that you want to give to exported video
 * @volumeVideo - volume of video that will be exported between [0.0-1.0]
 * @extraAudioTrack - extra audio track used for the exported video
 */

data class ExportParams(
    val resolution: VideoResolution,
    val aspectRatio: AspectRatio,
    val effects: Effects,
    val videoRangeList: VideoRangeList,
    val debugEnabled: Boolean,
    val destDir: File,
    val fileExt: String = ".mp4",
    val fileName: String,
    val volumeVideo: Float,
    val musicEffects: List<MusicEffect>,
    val extraAudioFile: Uri,
    val interactivePreviewParams: GifMaker.Params?,
    val size: Size,
    val useHevcIfPossible: Boolean = true
) {

    /**
     * Defaults for a bare builder are Optimal resolution, debug off, full video volume 1.0, no
     * music, Uri.EMPTY extra audio, Size(0, 0) and HEVC preferred.
     */
    data class Builder(
        private var resolution: VideoResolution = VideoResolution.Optimal,
        private var debugEnabled: Boolean = false,
        private var effects: Effects? = null,
        private var videoRangeList: VideoRangeList? = null,
        private var fileName: String? = null,
        private var destDir: File? = null,
        private var volumeVideo: Float = 1.0f,
        private var musicEffects: List<MusicEffect> = emptyList(),
        private var extraAudioFile: Uri = Uri.EMPTY,
        private var interactivePreviewParams: GifMaker.Params? = null,
        private var size: Size = Size(0, 0),
        private var useHevcIfPossible: Boolean = true
    ) {

        /**
         * Sets video resolution for exported video.
         */
        fun videoResolution(resolution: VideoResolution) = apply {
            this.resolution = resolution
        }

        /**
         * Enables or disables debug mode of the export.
         */
        fun debugEnabled(debugEnabled: Boolean) = apply {
            this.debugEnabled = debugEnabled
        }

        /**
         * Destination directory of the export.
         */
        fun destDir(destDir: File) = apply {
            this.destDir = destDir
        }

        /**
         * All effects added by user
         */
        fun effects(effects: Effects) = apply {
            this.effects = effects
        }

        /**
         * Unless this is called, the built params carry Uri.EMPTY rather than null.
         */
        fun extraAudioFile(extraAudioTrack: Uri) = apply {
            this.extraAudioFile = extraAudioTrack
        }

        /**
         * Set the desired name of output file after the export has been finished.
         */
        fun fileName(fileName: String) = apply {
            this.fileName = fileName
        }

        /**
         * The parameter is non-null, so once preview params are set on this builder they cannot be
         * reset to null.
         */
        fun interactivePreview(params: GifMaker.Params) = apply {
            this.interactivePreviewParams = params
        }

        /**
         * All music effects added by user
         */
        fun musicEffects(musicEffects: List<MusicEffect>) = apply {
            this.musicEffects = musicEffects
        }

        /**
         * Original size of video clip already recorded by user.
         */
        fun size(size: Size) = apply {
            // Left unset, the size stays Size(0, 0).
            this.size = size
        }

        /**
         * Defaults to true, so callers opt out by passing false.
         */
        fun useHevcIfPossible(flag: Boolean) = apply {
            this.useHevcIfPossible = flag
        }

        /**
         * Holds video ranges to be exported
         */
        fun videoRangeList(videoRangeList: VideoRangeList) = apply {
            this.videoRangeList = videoRangeList
        }

        /**
         * Original video's audio volume multiplier during export, ranged from 0.0 (silent) to 1.0 (max).
         * Values outside this range will be automatically clamped.
         */
        fun volumeVideo(volumeAudio: Float) = apply {
            // Block incorrect audio volume
            this.volumeVideo = min(max(0f, volumeAudio), 1f)
        }

        /**
         * Only effects, videoRangeList, fileName and destDir have no fallback. They are checked in
         * that order, and the first one unset throws IllegalArgumentException, so only one missing
         * field is reported per call.
         */
        fun build(): ExportParams {
            // aspectRatio is always AspectRatio(0.0) and fileExt keeps its ".mp4" default, because
            // no builder setter exists for either.
            return ExportParams(
                resolution = resolution,
                aspectRatio = AspectRatio(0.0),
                debugEnabled = this.debugEnabled,
                effects = this.effects ?: throw IllegalArgumentException("'effects' must be set!"),
                videoRangeList = this.videoRangeList ?: throw IllegalArgumentException("'videoRanges' must be set!"),
                fileName = this.fileName ?: throw IllegalArgumentException("'fileName' must be set!"),
                destDir = this.destDir ?: throw IllegalArgumentException("'destDir' must be set!"),
                volumeVideo = this.volumeVideo,
                musicEffects = this.musicEffects,
                extraAudioFile = this.extraAudioFile,
                interactivePreviewParams = this.interactivePreviewParams,
                size = this.size,
                useHevcIfPossible = this.useHevcIfPossible
            )
        }
    }
}
