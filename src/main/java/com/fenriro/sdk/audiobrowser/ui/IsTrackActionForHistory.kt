/*
 * Private extension that decides whether a library action counts for history, returning
 * isTrackAction() unchanged.
 */
package com.fenriro.sdk.audiobrowser.ui

private fun MusicLibraryViewModel.MusicLibraryAction.isTrackActionForHistory(): Boolean =
    isTrackAction()
