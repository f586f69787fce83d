/*
 * Koin definition that asks the scope for a SessionExportManagerType and builds either a
 * ZipSessionExportManager or a FolderSessionExportManager. Both branches pass the same thirteen
 * arguments in the same order, so only the class built differs. The session provider list is
 * gathered once, before the branch, and whichever branch runs shares it. Every dependency is
 * looked up at invoke time, so each must already be bound.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.ve.flow.session.serializer.FolderSessionExportManager
import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import com.fenriro.sdk.ve.flow.session.serializer.ZipSessionExportManager
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object SessionExportManagerDefinition : Function2<Scope, ParametersHolder, SessionExportManager> {
    override fun invoke(scope: Scope, params: ParametersHolder): SessionExportManager {
        // The camera, trimmer and editor session providers are collected before the branch so both
        // managers receive one identical list. Its order is fixed as camera, trimmer, then editor.
        val providers: List<SessionProvider<*>> = listOf(
            scope.get<CameraSessionProvider>(),
            scope.get<VideoTrimmerSessionProvider>(),
            scope.get<EditorSessionProvider>()
        )
        // The when is an expression over the enum, so SessionExportManagerType has exactly these
        // two values. Adding a value breaks compilation here until a branch is added. Under
        // SessionExportManagerTypeDefinition the result is always ZIP.
        return when (val type = scope.get<SessionExportManagerType>()) {
            SessionExportManagerType.ZIP -> {
                // Unlike the other definitions, this takes the Context from androidContext(),
                // which is the Context given to Koin at startup. Koin throws if none was set.
                val context: Context = scope.androidContext()
                val draftManager = scope.get<DraftManager>()
                val cameraSessionHelper = scope.get<CameraSessionHelper>()
                val editorSessionHelper = scope.get<EditorSessionHelper>()
                val editorEffects = scope.get<EditorEffects>()
                val sizeResolver = scope.get<MediaSizeResolver>()
                val resolutionProvider = scope.get<MediaResolutionProvider>()
                val aspectRatioProvider = scope.get<AspectRatioProvider>()
                val colorProvider = scope.get<TextOnVideoColorProvider>()
                val trackDataValidator = scope.get<TrackDataValidator>()
                // MediaDataGalleryValidator is also bound under imageDataValidator, so the name
                // selects the video one. Only the video validator is passed to the manager.
                val videoDataValidator =
                    scope.get<MediaDataGalleryValidator>(qualifier = named("videoDataValidator"))
                // The repository is not bound directly. The ArEffectsRepositoryProvider is
                // resolved and its provide() is called during this invoke.
                val arEffectsRepository: ArEffectsRepository =
                    scope.get<ArEffectsRepositoryProvider>().provide()
                // The arguments are positional and must match the ZipSessionExportManager
                // constructor: providers goes fifth and colorProvider goes last.
                ZipSessionExportManager(
                    context,
                    draftManager,
                    cameraSessionHelper,
                    editorSessionHelper,
                    providers,
                    editorEffects,
                    sizeResolver,
                    resolutionProvider,
                    aspectRatioProvider,
                    arEffectsRepository,
                    trackDataValidator,
                    videoDataValidator,
                    colorProvider
                )
            }

            // These lookups repeat the ZIP branch, so a change to one branch's dependencies must
            // be copied to the other to keep both managers built alike.
            SessionExportManagerType.FOLDER -> {
                val context: Context = scope.androidContext()
                val draftManager = scope.get<DraftManager>()
                val cameraSessionHelper = scope.get<CameraSessionHelper>()
                val editorSessionHelper = scope.get<EditorSessionHelper>()
                val editorEffects = scope.get<EditorEffects>()
                val sizeResolver = scope.get<MediaSizeResolver>()
                val resolutionProvider = scope.get<MediaResolutionProvider>()
                val aspectRatioProvider = scope.get<AspectRatioProvider>()
                val colorProvider = scope.get<TextOnVideoColorProvider>()
                val trackDataValidator = scope.get<TrackDataValidator>()
                val videoDataValidator =
                    scope.get<MediaDataGalleryValidator>(qualifier = named("videoDataValidator"))
                val arEffectsRepository: ArEffectsRepository =
                    scope.get<ArEffectsRepositoryProvider>().provide()
                // Receives the same thirteen arguments, in the same order, as the zip manager,
                // including the shared providers list.
                FolderSessionExportManager(
                    context,
                    draftManager,
                    cameraSessionHelper,
                    editorSessionHelper,
                    providers,
                    editorEffects,
                    sizeResolver,
                    resolutionProvider,
                    aspectRatioProvider,
                    arEffectsRepository,
                    trackDataValidator,
                    videoDataValidator,
                    colorProvider
                )
            }
        }
    }
}
