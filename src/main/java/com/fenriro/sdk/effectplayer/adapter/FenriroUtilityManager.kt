/*
 * Sets the shared context at construction; on initialize it extracts resources, then passes their
 * folder and the token to UtilityManager.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.content.Context

import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.recognizer.UtilityManager
import com.fenriro.sdk.utils.ContextProvider

class FenriroUtilityManager(
    private val context: Context,
    private val effectPlayerResourceManager: EffectPlayerResourceManager,
    private val faceArToken: String
) : EditorUtilityManager {

    init {
        ContextProvider.setContext(context)
    }

    /**
     * Order matters, because UtilityManager gets the resources path only after init has filled
     * that folder.
     */
    override fun initialize() {
        effectPlayerResourceManager.init()
        UtilityManager.initialize(
            arrayListOf(effectPlayerResourceManager.effectResourcesDir.absolutePath),
            faceArToken
        )
    }

    override fun release() {
        UtilityManager.release()
    }

    companion object {
        private const val TAG = "FenriroUtilityManager"

        /**
         * The native library loads once, when the class is first initialized.
         */
        init {
            System.loadLibrary("fenriro")
        }
    }
}
