/*
 * Callback that calls updateDraft with true only when the draft config is
 * ENABLED_ASK_IF_SAVE_NOT_EXPORT, and with false otherwise.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.domain.DraftConfig

internal class OnNextUpdateDraftWithConfig(
    private val updateDraft: ((Boolean) -> Unit),
    private val draftConf: DraftConfig
) : Function0<Unit> {
    override fun invoke() = updateDraft(draftConf == DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT)
}
