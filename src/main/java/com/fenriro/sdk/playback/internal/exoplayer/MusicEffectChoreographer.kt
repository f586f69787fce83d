/*
 * Keeps the background music effects in step with the video by forwarding each playback event to
 * one SingleMusicEffectPlayer per effect, in list order. setupWithMusicEffectList releases every
 * current player before building the new set. The last speed set is remembered so that newly built
 * players start at that speed rather than the default.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context
import com.fenriro.sdk.ve.effects.music.MusicEffect

internal class MusicEffectChoreographer(
    private val context: Context
) {

    private val musicEffectPlayers = mutableListOf<MusicEffectPlayer>()

    /**
     * Starts at normal speed; provideMusicPlayer applies it to every new player.
     */
    private var speed = 1f

    fun seekTo(position: Long) {
        musicEffectPlayers.forEach {
            it.seekTo(position)
        }
    }

    fun videoHasStarted(position: Long) {
        musicEffectPlayers.forEach {
            it.videoHasStarted(position)
        }
    }

    fun videoHasStopped() {
        musicEffectPlayers.forEach {
            it.videoHasStopped()
        }
    }

    fun updatePlayerPosition(position: Int) {
        musicEffectPlayers.forEach {
            it.updatePlayerPosition(position)
        }
    }

    fun restart() {
        musicEffectPlayers.forEach {
            it.restart()
        }
    }

    fun release() {
        musicEffectPlayers.forEach {
            it.release()
        }
        // Clearing the list stops later calls from reaching players that were already released.
        musicEffectPlayers.clear()
    }

    fun setupWithMusicEffectList(effects: List<MusicEffect>) {
        // Without this release the previous ExoPlayer instances would stay alive alongside the new
        // ones.
        release()

        effects.forEach { effect ->
            musicEffectPlayers.add(provideMusicPlayer(effect))
        }
    }

    fun setSpeed(speed: Float) {
        this.speed = speed
        musicEffectPlayers.forEach {
            it.setSpeed(speed)
        }
    }

    private fun provideMusicPlayer(effect: MusicEffect): MusicEffectPlayer {
        val player = SingleMusicEffectPlayer(context, effect)
        player.setSpeed(speed)
        return player
    }
}
