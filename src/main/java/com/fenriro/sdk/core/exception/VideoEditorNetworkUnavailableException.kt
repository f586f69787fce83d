package com.fenriro.sdk.core.exception

import java.io.IOException

/** No network to reach a video editor service. */
class VideoEditorNetworkUnavailableException(message: String? = null) : IOException(message)
