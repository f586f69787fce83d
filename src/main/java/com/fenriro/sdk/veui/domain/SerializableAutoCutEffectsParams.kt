/*
 * Wraps a list of timed effect params, which defaults to an empty list.
 */
package com.fenriro.sdk.veui.domain

import androidx.annotation.Keep

@Keep
data class SerializableAutoCutEffectsParams(val effects : List<SerializableTimedEffectParams> = emptyList())
