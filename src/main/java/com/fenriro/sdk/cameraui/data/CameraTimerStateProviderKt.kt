/*
 * An entry with zero duration is the off state; any other duration counts as enabled.
 */
package com.fenriro.sdk.cameraui.data

fun TimerEntry.isEnabled(): Boolean = durationMs != 0L
