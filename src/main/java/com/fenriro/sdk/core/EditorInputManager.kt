/*
 * Receives the four phases of a touch gesture (began, moved, cancelled, ended), each as a map from
 * a Long key to TouchParams.
 */
package com.fenriro.sdk.core

import com.fenriro.sdk.core.params.TouchParams

/**
 * Receiver of [TouchParams] from users finger.
 */
interface EditorInputManager {
    fun onTouchesBegan(touches: HashMap<Long, TouchParams>)
    fun onTouchesMoved(touches: HashMap<Long, TouchParams>)
    fun onTouchesCancelled(touches: HashMap<Long, TouchParams>)
    fun onTouchesEnded(touches: HashMap<Long, TouchParams>)
}
