/*
 * Walks every sample of the extractor from the start, collects key-frame times and rewinds again;
 * any Throwable yields an empty list.
 */
package com.fenriro.sdk.ve.media

object KeyFramesRetriever {

    @JvmStatic
    fun getKeyFrameTimestamps(sourceExtractor: FFmpegMediaExtractor): List<Long> {
        var timestamps: List<Long>
        try {
            // Seeded with 0, so 0 is always first, and the set drops repeated times.
            val keyframes = mutableSetOf(0L)

            sourceExtractor.seekTo(Long.MIN_VALUE)
            while (sourceExtractor.advance()) {
                if (sourceExtractor.isKeyFrame()) {
                    keyframes.add(sourceExtractor.sampleTime)
                }
            }
            sourceExtractor.seekTo(Long.MIN_VALUE)
            timestamps = keyframes.toList()
        } catch (ex: Throwable) {
            timestamps = emptyList()
        }
        return timestamps
    }

}
