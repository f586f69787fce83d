package org.daldazo.vision.fenriro.music

/** The discover feed's row of playlists. */
class PlaylistItem(val items: List<MusicCategory>)
