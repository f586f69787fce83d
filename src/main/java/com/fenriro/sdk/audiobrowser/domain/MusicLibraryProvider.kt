/*
 * Library provider that inherits everything and only turns off fromRecommendedSound.
 */
package com.fenriro.sdk.audiobrowser.domain

class MusicLibraryProvider : AbstractMusicLibraryProvider() {
    override val fromRecommendedSound: Boolean = false
}
