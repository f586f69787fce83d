/*
 * Holds one caption's identifier, time span and text.
 */
package com.fenriro.sdk.veui.captions

import java.util.UUID

data class CaptionsData(val uuid: UUID, val startTime: Long, val endTime: Long, val text: String)
