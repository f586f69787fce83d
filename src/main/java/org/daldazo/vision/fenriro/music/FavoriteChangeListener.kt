/*
 * A callback that SelectionStore calls after the server accepts a like or unlike, with the new
 * state.
 */
package org.daldazo.vision.fenriro.music

interface FavoriteChangeListener {
    fun onFavoriteChanged(music: MusicBean, isLike: Boolean)
}
