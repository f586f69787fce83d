package org.daldazo.vision.fenriro.music

/** Tells the registered listeners (the music screen) which track the user chose to use. */
object MusicSelectionBus {
    private val listeners = ArrayList<MusicSelectionListener>()

    fun register(listener: MusicSelectionListener) {
        listeners.add(listener)
    }

    fun unregister(listener: MusicSelectionListener) {
        listeners.remove(listener)
    }

    fun track(music: MusicBean) {
        for (listener in listeners.toList()) listener.onMusicSelected(music)
    }
}
