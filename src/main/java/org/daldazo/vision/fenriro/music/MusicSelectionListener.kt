/*
 * A callback that MusicSelectionBus calls with the track the user chose to use.
 */
package org.daldazo.vision.fenriro.music

interface MusicSelectionListener {
    fun onMusicSelected(music: MusicBean)
}
