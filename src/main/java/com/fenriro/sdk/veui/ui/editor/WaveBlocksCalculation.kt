/*
 * Computes the waveform for the applied recommended sound: it extracts raw audio data, resamples
 * the whole track into waveBlocksNumber blocks and posts them to the view model's wave block data.
 */
package com.fenriro.sdk.veui.ui.editor

internal class WaveBlocksCalculation(
    private val model: EditorViewModel,
    val waveBlocksNumber: Int
) {
    suspend operator fun invoke() {
        kotlin.run {
            // This return leaves invoke itself, not just the run block, so with no applied sound
            // nothing is posted.
            val music = model.appliedRecommendedSound ?: return
            val waveBlocksSource = model.musicDataExtractor.extractRawData(music.sourceUri, true)

            // Play and total duration are both the full source length from offset 0, so the blocks
            // span the whole track.
            val data = waveBlocksSource?.getResampleData(
                numberOfBlocks = waveBlocksNumber.toFloat(),
                playDurationMs = music.sourceDurationMs,
                totalDurationMs = music.sourceDurationMs,
                startOffsetMs = 0
            )?.subList(0, waveBlocksNumber)
            data
        }.let {
            // A null source or resample result posts an empty list.
            model._waveBlocks.postValue(it ?: emptyList())
        }
    }
}
