/*
 * Holds a task's id, its GenerateStatus and a url string.
 */
package com.fenriro.sdk.audiobrowser.mubert

data class GenerateTrackTask(val id: String, val status: GenerateStatus, val url: String)
