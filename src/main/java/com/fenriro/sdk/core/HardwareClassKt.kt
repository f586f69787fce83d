/*
 * True unless the hardware class's effects level is EFFECTS_L0_NO_MASK.
 */
package com.fenriro.sdk.core

val HardwareClass.supportsFaceAR: Boolean get() = effectsClass != EffectsLevel.EFFECTS_L0_NO_MASK
