package com.fenriro.sdk.playback

/**
 * The state of a player: IDLE (nothing to play or paused), LOADING (preparing or seeking),
 * STARTED (play asked, not yet playing), PLAYING, COMPLETED (a range ended), FINISHED (the last
 * range ended).
 */
enum class PlayerState {
    IDLE,
    LOADING,
    STARTED,
    PLAYING,
    COMPLETED,
    FINISHED
}
