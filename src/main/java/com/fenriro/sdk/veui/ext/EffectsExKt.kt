/*
 * Helpers over effect stacks: UUID lookup and a stack of their drawables in the same bottom-to-top
 * order.
 */
package com.fenriro.sdk.veui.ext

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import java.util.Stack
import java.util.UUID

fun List<EffectDrawable>.containsUuid(uuid: UUID) = firstOrNull { it.uuid == uuid } != null

fun Stack<TypedTimedEffect<*>>.drawablesStack(): Stack<EffectDrawable> = Stack<EffectDrawable>().also { stack ->
    forEach {
        stack.push(it.drawable)
    }
}

/**
 * Returns the lowest matching effect in the stack, or null.
 */
fun Stack<out TypedTimedEffect<*>>.findEffectByUuid(uuid: UUID) = firstOrNull { it.provideUuid() == uuid }
