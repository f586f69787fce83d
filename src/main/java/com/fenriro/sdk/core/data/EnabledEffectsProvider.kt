package com.fenriro.sdk.core.data

/** The resource identifiers of the effects the editor offers. */
interface EnabledEffectsProvider {
    fun provide(): List<String>
}
