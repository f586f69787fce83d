/*
 * Implements LoadingDialogProvider by showing at most one EditorLoadingBottomSheet per
 * FragmentManager, found by its tag. The sheet is held only weakly, so progress and hide calls do
 * nothing once the reference is cleared.
 */
package com.fenriro.sdk.veui.ui.loading

import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.domain.LoadingType
import java.lang.ref.WeakReference

internal class EditorLoadingDialogProvider : LoadingDialogProvider {

    private var loadingScreen: WeakReference<EditorLoadingBottomSheet>? = null

    override fun show(
        fragmentManager: FragmentManager,
        loadingType: LoadingType,
        doOnCancel: () -> Unit
    ) {
        // Does nothing if a sheet with this tag already exists, even one of a different loading
        // type.
        if (fragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG) == null) {
            loadingScreen = WeakReference(EditorLoadingBottomSheet.newInstance(loadingType))
            loadingScreen?.get()?.let { loadingScreen ->
                loadingScreen.doOnCancel = doOnCancel
                loadingScreen.show(fragmentManager, EditorLoadingBottomSheet.TAG)
            }
        }
    }

    override fun publishProgress(progress: Int) {
        // Out-of-range values are clamped, for example 150 becomes 100 and -5 becomes 0.
        loadingScreen?.get()?.publishProgress(progress.coerceIn(0..100))
    }

    override fun hide(fragmentManager: FragmentManager) {
        if (fragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG) != null) {
            loadingScreen?.get()?.dismiss()
            loadingScreen = null
        }
    }
}
