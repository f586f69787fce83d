/*
 * Computes the volume settings for the original and additional audio of a set of recorded ranges.
 * Each volume is read from the effects repository only when the matching audio exists. Otherwise
 * it is reported as 0, with availability false.
 */
package com.fenriro.sdk.veui.domain

import android.content.Context
import android.net.Uri

import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.ve.domain.VideoRecordRange

class AdvancedAudioVolumeParamsProvider(
    private val context: Context,
    private val effectsRepository: EffectsRepository
) {

    fun provide(recordRanges: List<VideoRecordRange>): AdvancedAudioVolumeParams {

        // Check that original volume either from gallery or camera audio is present
        val hasCameraAudio =
            recordRanges.any { (it.type == VideoSourceType.CAMERA || it.type == VideoSourceType.PIP) && it.containsAudio }
        // Gallery ranges are checked by reading file metadata for their source URI. A null
        // metadata result counts as no audio, and the search stops at the first match.
        val hasGalleryAudio = recordRanges.any {
            it.type == VideoSourceType.GALLERY && FileMetadataRetriever.getForUri(
                context,
                it.sourceUri
            )?.hasAudio() ?: false
        }
        val hasOriginalAudio: Boolean = hasCameraAudio || hasGalleryAudio

        // Check that additional audio is present
        val additionalAvailable = recordRanges.any { it.additionalAudioSourceUri != Uri.EMPTY }

        // Example: with no camera or PIP range containing audio and no gallery file with audio,
        // originalVolume is 0 whatever the repository holds.
        val originalVolume = if (hasOriginalAudio) effectsRepository.originalVideoVolume.asUserAudioVolume() else 0
        // Additional audio counts as present when any range's additional URI differs from
        // Uri.EMPTY.
        val additionalVolume = if (additionalAvailable) effectsRepository.additionalAudioVolume.asUserAudioVolume() else 0

        return AdvancedAudioVolumeParams(
            originalVolume = originalVolume,
            originalAvailable = hasOriginalAudio,
            additionalVolume = additionalVolume,
            additionalAvailable = additionalAvailable
        )
    }
}
