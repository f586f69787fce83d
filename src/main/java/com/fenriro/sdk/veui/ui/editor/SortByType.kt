/*
 * Property reference to type, usable as a selector over SerializableTimedEffectParams values.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams

internal val SortByType = SerializableTimedEffectParams::type
