package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.util.Stack

/**
 * Restores the saved fragments of [VideoCreationActivity] session.
 */
internal class VideoCreationActivityOnRestoreSession1(
    val fragments: Stack<SdkBaseFragment>,
    val entryPoint: EntryPoint,
    val thiz: VideoCreationActivity
) : () -> Unit {

    override fun invoke() {
        var showFragmentContainer = false
        // Drafts join the back stack only when there is something to restore and the entry point
        // is drafts.
        if (fragments.isNotEmpty() && entryPoint.isDrafts()) thiz.addDraftsToBackStackIfNeeded()

        while (fragments.isNotEmpty()) {
            // pop() returns the top first, so the last fragment popped ends on top of the back
            // stack; other fragment types are dropped.
            when (val fragment = fragments.pop()) {
                is CameraFragment -> {

                    thiz.supportFragmentManager.replaceFragment(
                        fragment = fragment,
                        fragmentTag = "CameraFragment",
                        containerId = R.id.videoCreationFragmentContainer,
                        addToBackStack = true
                    )
                }
                is VideoTrimmerFragment -> {
                    // Only trimmer or editor reveal the container; a camera-only restore leaves it
                    // as is.
                    showFragmentContainer = true

                    thiz.supportFragmentManager.replaceFragment(
                        fragment = fragment,
                        fragmentTag = "VideoTrimmerFragment",
                        containerId = R.id.videoCreationFragmentContainer,
                        addToBackStack = true
                    )
                }
                is EditorFragment -> {
                    showFragmentContainer = true

                    thiz.supportFragmentManager.replaceFragment(
                        fragment = fragment,
                        fragmentTag = "EditorFragment",
                        containerId = R.id.videoCreationFragmentContainer,
                        addToBackStack = true
                    )
                }
            }
        }

        if (showFragmentContainer) {
            thiz.showFragmentContainer()
        }

        // Applies the queued replacements before invoke returns.
        thiz.supportFragmentManager.executePendingTransactions()
    }
}
