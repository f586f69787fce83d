package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.ui.voicerecording.AndroidMediaVoiceRecorder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Voice recorder
 */
internal object VoiceRecorderDefinition : Function2<Scope, DefinitionParameters, VoiceRecorder> {
    /**
     * The file-name helper comes first, then the draft manager. Both are resolved unqualified, so
     * each needs one unnamed binding.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): VoiceRecorder =
        AndroidMediaVoiceRecorder(
            scope.get<MediaFileNameHelper>(),
            scope.get<DraftManager>(),
        )
}
