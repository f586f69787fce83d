package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import kotlinx.coroutines.withContext

private suspend fun EditorViewModel.loadTextFontsBody() {
    // The typeface resources are read on the IO dispatcher.
    val fonts = withContext(CoroutineDispatcherProvider.io) {
        typefaceProvider.textOnVideoTypefaceResources
    }

    // Assigned back on the caller's context.
    textFontsData.value = fonts
}
