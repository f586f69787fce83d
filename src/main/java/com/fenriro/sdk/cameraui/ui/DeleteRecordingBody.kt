/*
 * Removes the one recorded clip described by VideoDetails via cameraSessionHelper.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.media.VideoDetails

internal fun CameraViewModel.deleteRecordingBody(videoDetails: VideoDetails) {
    cameraSessionHelper.deleteRecording(videoDetails)
}
