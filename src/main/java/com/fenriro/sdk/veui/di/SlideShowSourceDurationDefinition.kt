/*
 * Koin definition function that reads slideShowSourceVideoDurationMs from the EditorConfig in the
 * scope, so the value follows the registered EditorConfig.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SlideShowSourceDurationDefinition : Function2<Scope, ParametersHolder, Long> {
	override fun invoke(scope: Scope, definitionParameters: ParametersHolder): Long {
		val editorConfig = scope.get<EditorConfig>()
		return editorConfig.slideShowSourceVideoDurationMs
	}
}
