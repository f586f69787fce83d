/*
 * Holds a touch point's x and y coordinates and a long id.
 */
package com.fenriro.sdk.core.params

data class TouchParams(
    val x: Float,
    val y: Float,
    val id: Long
)
