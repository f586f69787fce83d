package com.fenriro.sdk.audiobrowser.data

/**
 * Sources the audio browser shows: device tracks only, the remote catalogue only, or the remote
 * catalogue with the device library one tap away.
 */
enum class AudioBrowserConfig {
    LOCAL,
    REMOTE,
    REMOTE_LOCAL
}

interface AudioBrowserConfigProvider {
    var config: AudioBrowserConfig
}
