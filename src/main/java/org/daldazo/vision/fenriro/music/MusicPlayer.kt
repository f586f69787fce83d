package org.daldazo.vision.fenriro.music

import android.media.MediaPlayer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File

/**
 * Plays one track preview at a time. play returns an id; pause, resume and stop act only for the
 * play that has that id, unless stop is forced.
 */
object MusicPlayer {
    private val states = HashMap<String, MutableLiveData<Boolean>>()
    private var player: MediaPlayer? = null
    private var current: MusicBean? = null
    private var playId = 0

    /** The same LiveData for the same track, so observers can be removed again. */
    fun playingState(music: MusicBean): LiveData<Boolean> = state(music)

    fun isPlaying(music: MusicBean): Boolean = state(music).value == true

    fun play(music: MusicBean, file: File): Int {
        stop(playId, true)
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(file.path)
            mediaPlayer.setOnCompletionListener { stop(playId, true) }
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            mediaPlayer.release()
            throw e
        }
        player = mediaPlayer
        current = music
        state(music).value = true
        return ++playId
    }

    @JvmOverloads
    fun stop(id: Int, force: Boolean = false) {
        if (id != playId && !force) return
        player?.release()
        player = null
        current?.let { state(it).value = false }
        current = null
    }

    fun pause(id: Int) {
        val music = current ?: return
        if (id != playId) return
        player?.pause()
        state(music).value = false
    }

    fun resume(id: Int) {
        val music = current ?: return
        if (id != playId || state(music).value == true) return
        player?.start()
        state(music).value = true
    }

    private fun state(music: MusicBean) = states.getOrPut(music.id) { MutableLiveData(false) }
}
