package org.daldazo.vision.fenriro.music

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.IOException

/** The user's favorite (liked) tracks, kept on the catalogue server. */
object SelectionStore {
    private val states = HashMap<String, MutableLiveData<Boolean>>()
    private val listeners = ArrayList<FavoriteChangeListener>()

    /** The same LiveData for the same id, so observers can be removed again. */
    fun selectedState(id: String): LiveData<Boolean> = state(id)

    fun addListener(listener: FavoriteChangeListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: FavoriteChangeListener) {
        listeners.remove(listener)
    }

    suspend fun add(music: MusicBean) = change(music, true)

    suspend fun remove(music: MusicBean) = change(music, false)

    /** Tracks the server listed take their liked state from it, unless the user changed it here. */
    fun seed(tracks: List<MusicBean>) {
        for (music in tracks) {
            val state = state(music.id)
            if (state.value == null) state.value = music.isFavorite
        }
    }

    // A failed request leaves the state as it was.
    private suspend fun change(music: MusicBean, like: Boolean) {
        try {
            MusicApi.post(if (like) "music/like" else "music/unlike", music.id)
        } catch (e: IOException) {
            return
        }
        state(music.id).value = like
        for (listener in listeners.toList()) listener.onFavoriteChanged(music, like)
    }

    private fun state(id: String) = states.getOrPut(id) { MutableLiveData() }
}
