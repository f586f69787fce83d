/*
 * Pools VideoPlayer instances under one lock. getInstance reuses the most recently returned player
 * or creates one, then prepares or resizes it. releaseInstance resets a player and puts it back in
 * the pool. The count of handed-out players lets clear wait for their return.
 */
package com.fenriro.sdk.playback

import android.util.Size
import com.fenriro.sdk.ve.effects.Effects
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class VideoPlayerProvider(private val playerFactory: VideoPlayerFactory) {

    private val available = mutableListOf<VideoPlayer>()
    private val lock = ReentrantLock()
    private val acquiredCondition = lock.newCondition()

    @Volatile
    private var acquiredCount = 0

    fun clear(force: Boolean) {
        lock.withLock {
            // With force, this waits until every acquired player is returned; await gives up the
            // lock so releaseInstance can run and signal.
            while (force && acquiredCount != 0) {
                acquiredCondition.await()
            }

            available.forEach {
                it.release(force)
            }
            available.clear()
        }
    }

    fun getInstance(size: Size): VideoPlayer = lock.withLock {
        if (available.isEmpty()) {
            available.add(playerFactory.provideVideoPlayer())
        }

        val forUse = available.removeAt(available.lastIndex)
        acquiredCount++

        if (!forUse.isPrepared) {
            forUse.prepare(size)
        } else {
            forUse.setVideoSize(size)
        }

        forUse
    }

    fun releaseInstance(videoPlayer: VideoPlayer) {
        lock.withLock {
            // Clears ranges, effects, position and listeners so the next borrower starts from a
            // blank player.
            videoPlayer.setVideoRanges(listOf())
            videoPlayer.setEffects(Effects())
            videoPlayer.seekTo(0)
            videoPlayer.setCallback(null)
            videoPlayer.setMaskEffectsListener(null)
            available.add(videoPlayer)
            acquiredCount--
            acquiredCondition.signalAll()
        }
    }
}
