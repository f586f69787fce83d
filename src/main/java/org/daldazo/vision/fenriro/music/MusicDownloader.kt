package org.daldazo.vision.fenriro.music

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File

/** Downloads tracks into the cache once and tells each track's download state. */
object MusicDownloader {
    private val states = HashMap<String, MutableLiveData<LoadState>>()

    /** The same LiveData for the same track, so observers can be removed again. */
    fun stateOf(music: MusicBean): LiveData<LoadState> = state(music)

    suspend fun download(context: Context, music: MusicBean): File {
        val file = File(File(context.cacheDir, "music"), music.id)
        if (file.exists()) return file
        val state = state(music)
        state.value = LoadState.Loading
        try {
            val part = File(file.path + ".part")
            MusicApi.download(music.url, part)
            part.renameTo(file)
            state.value = LoadState.Loaded
            return file
        } catch (e: Exception) {
            state.value = LoadState.Failed(e)
            throw e
        }
    }

    private fun state(music: MusicBean) = states.getOrPut(music.id) { MutableLiveData() }
}
