package org.daldazo.vision.fenriro.music

/** State of a load: a track's download, a refresh or a next page. */
sealed class LoadState {
    object Loading : LoadState()
    object Loaded : LoadState()
    class Failed(val error: Throwable) : LoadState()
}
