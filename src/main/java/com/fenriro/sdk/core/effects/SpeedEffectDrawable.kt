package com.fenriro.sdk.core.effects

import java.util.UUID

/**
 * An effect that changes the playback speed of the part of the video it covers.
 */
interface SpeedEffectDrawable : EffectDrawable {
    /** Playback speed factor, 1 for normal speed. */
    val speed: Float
}
