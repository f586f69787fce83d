/*
 * Forwards each touch phase from the editor to an optional effect-player InputManager, converting
 * every TouchParams value into a Touch and keeping its id key; with a null InputManager every call
 * does nothing.
 */
package com.fenriro.sdk.effectplayer.adapter

import com.fenriro.sdk.core.EditorInputManager
import com.fenriro.sdk.core.params.TouchParams
import com.fenriro.sdk.effect_player.InputManager
import com.fenriro.sdk.types.Touch

internal class FenriroInputManager(private val inputManager: InputManager?) : EditorInputManager {

    override fun onTouchesBegan(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesBegan(touches.asFenriroTouchesMap())
    }

    override fun onTouchesMoved(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesMoved(touches.asFenriroTouchesMap())
    }

    override fun onTouchesEnded(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesEnded(touches.asFenriroTouchesMap())
    }

    override fun onTouchesCancelled(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesCancelled(touches.asFenriroTouchesMap())
    }

    /**
     * Builds a new HashMap rather than reusing the input, and an empty input gives an empty map.
     */
    private fun HashMap<Long, TouchParams>.asFenriroTouchesMap(): HashMap<Long, Touch> {
        return map { (id, touch) ->
            id to FenriroClassFactory.createBunubaTouch(touch)
        }.toMap(HashMap())
    }
}
