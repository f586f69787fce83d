/*
 * Koin definition function that builds an AndroidMediaVoiceRecorder from a MediaFileNameHelper and
 * a DraftManager, both resolved from the scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.ui.voicerecording.AndroidMediaVoiceRecorder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Voice recorder
 */
internal object VoiceRecorderDefinition : Function2<Scope, ParametersHolder, VoiceRecorder> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): VoiceRecorder =
        AndroidMediaVoiceRecorder(
            scope.get<MediaFileNameHelper>(),
            scope.get<DraftManager>(),
        )
}
