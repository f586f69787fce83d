/*
 * Generates theme strings for an auto-cut by running VisualClip processing over the given video
 * clips on a dedicated EGL render thread. provide builds the VisualClip with a listener that
 * forwards its progress checks to the caller's shouldContinueProcessing. It then starts and joins
 * the thread and returns whatever the thread stored in a shared local.
 */
package com.fenriro.sdk.effectplayer.adapter

import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.visual_clip.VisualClip
import com.fenriro.sdk.visual_clip.VisualClipListener
import com.fenriro.sdk.visual_clip.VisualClipVideo

class FenriroAutoCutThemeProvider : ThemeProvider {

    companion object {

        /**
         * Passed together with THEMES_AMOUNT to VisualClip.process as its frame and theme counts.
         */
        private const val FRAMES_AMOUNT = 5
        private const val THEMES_AMOUNT = 30

        private const val TAG = "AutoCutThemeProvider"

    }

    /**
     * Blocks the caller until the render thread ends. If process throws on that thread, null is
     * returned.
     */
    override suspend fun provide(
        params: ThemeParams,
        shouldContinueProcessing: () -> Boolean,
    ): List<String>? {
        // The frame counts are ignored; only the caller's callback decides whether processing goes
        // on.
        val visualClip = createVisualClip(
            params.audioDataPath,
            params.visualEffects,
            params.transitions,
            object : VisualClipListener {
                override fun shouldContinueProcessing(
                    completedFramesCount: Int,
                    totalFramesCount: Int
                ): Boolean {
                    return shouldContinueProcessing.invoke()
                }
            }
        )

        // A failed creation throws here, before any thread starts, rather than returning null.
        if (visualClip == null) {
            throw Exception("Can't create VisualClip instance")
        }

        // Written on the render thread and read after join, which makes the write visible here.
        var result: List<String>? = null

        val autoCutThread =  AutoCutRenderThread {
                result = try {
                    process(
                        visualClip,
                        ArrayList(params.videoClips.map {
                            VisualClipVideo(
                                it.videoSourcePath,
                                it.startPosition,
                                it.duration,
                            )
                        })
                    )
                } catch (e: Exception) {
                    null
                }
            }

        autoCutThread.start()
        autoCutThread.join()
        return result
    }

    private fun createVisualClip(
        musicDbPath: String,
        visualEffects: List<String>,
        transitions: List<String>,
        visualClipListener: VisualClipListener
    ) : VisualClip? {
        return VisualClip.create(
            musicDbPath,
            ArrayList(visualEffects),
            ArrayList(transitions),
            visualClipListener
        )
    }

    private fun process(
        visualClip: VisualClip,
        visualClips: ArrayList<VisualClipVideo>
    ): ArrayList<String> {
        return visualClip.process(visualClips, FRAMES_AMOUNT, THEMES_AMOUNT)
    }
}
