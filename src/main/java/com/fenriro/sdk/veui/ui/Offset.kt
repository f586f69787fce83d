/*
 * Immutable value of four integer edge distances.
 */
package com.fenriro.sdk.veui.ui

internal data class Offset(val top: Int, val bottom: Int, val left: Int, val right: Int)
