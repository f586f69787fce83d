/*
 * Pairs a button's action with whether the button is currently enabled.
 */
package com.fenriro.sdk.core.domain

data class ActionableButton<T>(
    val action: T,
    val isEnabled: Boolean
)
