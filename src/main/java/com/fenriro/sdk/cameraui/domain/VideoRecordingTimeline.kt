/*
 * Keeps one session's clips in a stack, adding to the top and removing the latest, and checks
 * their total length against a non-negative minimum.
 */
package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.core.media.VideoDetails
import java.util.Stack

/**
 * Simple timeline of the recordings in one shooting session
 *
 */
internal data class VideoRecordingTimeline(
    private val stack: Stack<VideoDetails> = Stack<VideoDetails>(),
    private val minDurationMs: Long
) {

    init {
        require (minDurationMs >= 0) { "Invalid 'minDuration' = $minDurationMs, cannot be negative!"}
    }

    fun add(video: VideoDetails) {
        stack.push(video)
    }
    fun clear() = stack.clear()
    fun contains(video: VideoDetails) = stack.contains(video)
    fun isEmpty() = stack.isEmpty()
    fun isNotEmpty() = stack.isNotEmpty()
    fun isPrepared() = stack.toList().sumOf { it.durationMs.toInt() } >= minDurationMs
    fun last(): VideoDetails = stack.lastElement()
    fun list() = stack.toList()
    fun recordedDurationMs(): Long = list().sumOf { it.durationMs.toInt() }.toLong()
    /**
     * Each clip's duration is scaled by its speed before summing, so 1000 ms at speed 2 counts as
     * 2000 ms.
     */
    fun recordedDurationNormalSpeed() = list().sumOf { (it.durationMs * it.speed).toDouble() }.toLong()
    /**
     * Returns null on an empty stack, whereas last() throws.
     */
    fun removeLast(): VideoDetails? = if (isEmpty()) null else stack.pop()

}
