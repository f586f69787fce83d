package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.ve.flow.VideoCreationActivity.ViewState
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Updates the loading screens of [VideoCreationActivity] when its view state changes.
 */
class VideoCreationActivitySpecialObservable1(
    initialValue: ViewState,
    private val thiz: VideoCreationActivity
) : ObservableProperty<ViewState>(initialValue) {

    /**
     * Runs after every assignment, even when the new state equals the old one.
     */
    override fun afterChange(property: KProperty<*>, oldValue: ViewState, newValue: ViewState) {
        val newViewState = newValue

        if (newViewState is ViewState.Normal) {
            thiz.binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(false)
            thiz.viewModel.loadingDialogProvider.hide(thiz.supportFragmentManager)
        } else if (newViewState is ViewState.ImportVideo) {
            // Progress 0 marks the start of import and opens the loading screen; later values only
            // update the progress.
            if (newViewState.progress == 0) thiz.showImportLoadingScreen()
            else thiz.viewModel.loadingDialogProvider.publishProgress(newViewState.progress)

        } else if (newViewState is ViewState.ExportVideo) {
            if (newViewState.progress == 0) {
                thiz.showExportLoadingScreen()
            } else {
                thiz.viewModel.loadingDialogProvider.publishProgress(newViewState.progress)
            }
        } else if (newViewState is ViewState.ExportDraft) {
            // Progress is not read for draft export; every assignment shows its loading screen.
            thiz.showExportDraftLoadingScreen()

        }
    }
}
