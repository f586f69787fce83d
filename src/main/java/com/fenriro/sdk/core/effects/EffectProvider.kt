package com.fenriro.sdk.core.effects

/** Makes a new effect each time it is asked. */
fun interface EffectProvider<T> {
    fun provide(): T
}
