/*
 * Holds the video trimmer's observable state: the aspect starts from a value the caller supplies,
 * the transitions start empty, and drafts mode starts false.
 */
package com.fenriro.sdk.veui.session

import com.fenriro.sdk.ve.data.aspect.AspectSettings
import kotlinx.coroutines.flow.MutableStateFlow

class VideoTrimmerSession(
    initialAspectSettings: AspectSettings
) {
    val aspect: MutableStateFlow<AspectSettings> = MutableStateFlow(initialAspectSettings)
    val transitions: MutableStateFlow<List<String>> = MutableStateFlow(emptyList())
    val isDraftsMode: MutableStateFlow<Boolean> = MutableStateFlow(false)
}
