package com.fenriro.sdk.veui.ui.loading

/** The picked media could not be imported. */
class VideoImportException : Exception()
