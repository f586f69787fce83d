/*
 * Koin definition that assembles InternalEditorSessionHelper, returned as EditorSessionHelper,
 * from scope dependencies. Most are resolved at once. The image loader gets the Android context as
 * its parameter through ImageLoaderParamsFactory, and the audio track holder is deferred.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.InternalEditorSessionHelper

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditorSessionHelperDefinition : Function2<Scope, ParametersHolder, EditorSessionHelper> {
    override fun invoke(scope: Scope, it: ParametersHolder): EditorSessionHelper {
        // The audio track holder is a synchronized lazy backed by AudioTrackHolderProvider, so it
        // is resolved from the scope only on first access and at most once, even across threads.
        return InternalEditorSessionHelper(
            storageProviderFactory = scope.get(),
            mediaFileNameHelper = scope.get(),
            objectToFileManager = scope.get(),
            imageLoader = scope.get(qualifier = null, parameters = ImageLoaderParamsFactory(scope)),
            mediaSizeResolver = scope.get(),
            audioTrackHolder = lazy(
                LazyThreadSafetyMode.SYNCHRONIZED,
                AudioTrackHolderProvider(scope, null, null)
            ),
            mediaResolutionProvider = scope.get(),
            uriHelper = scope.get(),
            context = scope.androidContext(),
            musicDataExtractor = scope.get(),
            musicPlaybackParams = scope.get(),
            repeatedAudioMaker = scope.get(),
            draftManager = scope.get(),
            aspectRatioProvider = scope.get()
        )
    }
}
