/*
 * Property reference to drawableClassName, callable as a function on
 * SerializableTimedEffectParams.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams

internal val SortByDrawableClassName = SerializableTimedEffectParams::drawableClassName
