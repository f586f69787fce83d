/*
 * Observes download error events and shows a downloading-error snackbar on the editor's parent
 * view.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class DownloadErrorObserver<T>(
    private val binding: FragmentEditorBinding,
    private val fragment: EditorFragment,
) : Observer<Event<out T?>?> {
    override fun onChanged(event: Event<out T?>?) {
        // Nothing is shown when the event is null or contentIfNotHandled yields null, and the
        // content value itself is not used.
        event?.contentIfNotHandled?.also {
            with(binding) {
                editorParentView.showSnackbar(fragment.getString(R.string.downloading_error))
            }
        }
    }
}
