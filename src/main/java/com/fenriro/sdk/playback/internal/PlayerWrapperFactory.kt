package com.fenriro.sdk.playback.internal

/** Makes the engine a player drives. */
internal interface PlayerWrapperFactory {
    fun providePlayerWrapper(): PlayerWrapper
}
