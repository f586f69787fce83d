/*
 * Opens the music editor by putting a MusicEditorFragment, built from the given video ranges, into
 * the given container of the activity.
 */
package com.fenriro.sdk.ve.flow.music

import androidx.appcompat.app.AppCompatActivity

import com.fenriro.android.sdk.ve.timeline.music.MusicEditorFragment
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.data.MusicEditorLauncher

import java.lang.ref.WeakReference

internal class TimelineMusicEditorLauncher : MusicEditorLauncher {

    override fun launchMusicEditor(containerId: Int, activityRef: WeakReference<AppCompatActivity>, videoRanges: VideoRangeList) {
        // The activity is held weakly, so if it has been collected the call does nothing.
        activityRef.get()?.run {
            supportFragmentManager.replaceFragment(
                MusicEditorFragment.newInstance(videoRanges),
                "MusicEditorFragment",
                containerId,
                true
            )
        }
    }
}
