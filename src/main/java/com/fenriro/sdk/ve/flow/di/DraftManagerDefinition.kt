/*
 * Creates the DraftManagerImpl, wiring in URI handling, GIF creation and both session helpers. The
 * two session helpers are wrapped in synchronized lazies, so they are fetched from the scope only
 * on first access. Building the DraftManager therefore never asks Koin for them, while every other
 * dependency is resolved eagerly when the definition runs.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Application
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.ve.flow.session.DraftManagerImpl
import com.fenriro.sdk.ve.processing.GifMaker
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DraftManagerDefinition : Function2<Scope, ParametersHolder, DraftManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DraftManager {
        // The root storage directory is the Application's internal filesDir, so drafts live in
        // app-private storage.
        return DraftManagerImpl(
            rootStorageDir = scope.get<Application>().applicationContext.filesDir,
            uriHelper = scope.get<UriHelper>(),
            // Resolved lazily: CameraSessionHelper itself depends on DraftManager
            cameraSessionHelper = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { scope.get<CameraSessionHelper>() },
            editorSessionHelper = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { scope.get<EditorSessionHelper>() },
            gifMaker = scope.get<GifMaker>(),
            context = scope.androidContext(),
        )
    }
}
