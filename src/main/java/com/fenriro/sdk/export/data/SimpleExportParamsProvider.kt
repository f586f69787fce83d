/*
 * Prepares the settings for a single export. It first empties the export directory, then adds a
 * watermark to the given effects. It returns one ExportParams with a generated file name and the
 * given range, music and video volume.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import androidx.core.net.toFile
import com.fenriro.sdk.core.ext.toPx
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.ext.withWatermark

class SimpleExportParamsProvider(
    private val exportDir: Uri,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val watermarkBuilder: WatermarkBuilder
) : ExportParamsProvider {
    /**
     * Each call wipes exportDir, so files from any earlier export in that directory are lost.
     */
    override fun provideExportParams(
        effects: Effects,
        videoRangeList: VideoRangeList,
        musicEffects: List<MusicEffect>,
        videoVolume: Float
    ): List<ExportParams> {
        // Recreate an empty directory for exported files
        val externalDir = exportDir.toFile().apply {
            // Deleting before mkdirs leaves the directory existing and empty, and mkdirs also
            // creates any missing parent directories.
            deleteRecursively()
            //mkdirs will create parent dirs also, if they don't exist
            mkdirs()
        }

        // Add watermark in the bottom right corner
        val effectsWithWatermark = effects.withWatermark(
            watermarkBuilder,
            WatermarkAlignment.BottomRight(marginBottomPx = 16.toPx)
        )
        // The list always holds exactly one entry, so each call yields one output file, and debug
        // output is always on.
        return listOf(
            ExportParams.Builder()
                .effects(effectsWithWatermark)
                .fileName(mediaFileNameHelper.generateExportName())
                .debugEnabled(true)
                .videoRangeList(videoRangeList)
                .destDir(externalDir)
                .musicEffects(musicEffects)
                .volumeVideo(videoVolume)
                .build()
        )
    }
}
