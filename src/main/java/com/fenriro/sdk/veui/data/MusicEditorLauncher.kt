package com.fenriro.sdk.veui.data

import androidx.appcompat.app.AppCompatActivity

import com.fenriro.sdk.ve.domain.VideoRangeList

import java.lang.ref.WeakReference

/**
 * The activity is held weakly. Implementations must cope with it being cleared before launch.
 */
internal interface MusicEditorLauncher {

    /**
     * Launches the music editor in the container view [containerId].
     * @param videoRanges [VideoRangeList] of current editing video
     */
    fun launchMusicEditor(
        containerId: Int,
        activityRef: WeakReference<AppCompatActivity>,
        videoRanges: VideoRangeList,
    )
}
