package com.fenriro.sdk.playback

/** Makes the players a [VideoPlayerProvider] hands out. */
interface VideoPlayerFactory {
    fun provideVideoPlayer(): VideoPlayer
}
