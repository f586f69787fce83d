/*
 * Assembles InternalCameraSessionHelper, the implementation returned for CameraSessionHelper, from
 * ten dependencies resolved eagerly from the same scope when the definition runs. It takes
 * DraftManager directly, while DraftManager reaches CameraSessionHelper only through a lazy, so
 * the two can be built without a resolution loop. EditorSessionHelper is the one passed in as the
 * last-session provider.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.data.InternalCameraSessionHelper
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.veui.data.EditorSessionHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object InternalCameraSessionHelperDefinition : Function2<Scope, ParametersHolder, CameraSessionHelper> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraSessionHelper {
        // The duration extractor is looked up under the qualifier named "videoDurationExtractor".
        // If nothing is registered under that exact name, resolution fails even when an
        // unqualified DurationExtractor exists.
        return InternalCameraSessionHelper(
            lastSessionProvider = scope.get<EditorSessionHelper>(),
            draftManager = scope.get<DraftManager>(),
            mediaFileNameHelper = scope.get<MediaFileNameHelper>(),
            audioTrackHolder = scope.get<AudioTrackHolder>(),
            mediaSizeResolver = scope.get<MediaSizeResolver>(),
            context = scope.androidContext(),
            mediaResolutionProvider = scope.get<MediaResolutionProvider>(),
            sessionSerializer = scope.get<SessionSerializer>(),
            videoDurationExtractor = scope.get<DurationExtractor>(named("videoDurationExtractor")),
            aspectRatioProvider = scope.get<AspectRatioProvider>(),
        )
    }
}
