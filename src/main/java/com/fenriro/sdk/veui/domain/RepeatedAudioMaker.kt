package com.fenriro.sdk.veui.domain

import java.io.File

/**
 * Writes [source] repeated [loopCount] times into [dest]; null when it could not.
 */
interface RepeatedAudioMaker {
    fun make(source: File, dest: File, loopCount: Double): File?
}
