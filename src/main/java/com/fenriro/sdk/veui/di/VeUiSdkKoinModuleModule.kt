/*
 * Registers the editor UI dependencies in a Koin module. Each entry passes the current scope and
 * the call's ParametersHolder to a definition object. A factory entry builds a new object on every
 * lookup, while a single entry builds its object once and then reuses it.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.LastMediaResourceProvider
import com.fenriro.sdk.core.data.MediaContentChangeListener
import com.fenriro.sdk.veui.data.InterestLoader
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal fun Module.VeUiSdkKoinModuleModule() {
    // A factory is needed here because the loader depends on the Fragment, View or Context passed
    // with each request.
    factory { ImageLoaderDefinition.invoke(this, it) }
    single { StickerLoaderDefinition.invoke(this, it) }
    single<ColorGenerator> { ColorGeneratorDefinition.invoke(this, it) }
    single<InterestLoader> { InterestLoaderDefinition.invoke(this, it) }
    factory { InternalAnalyticsReporterDefinition.invoke(this, it) }
    // Registers a String under a qualifier, and StickerLoaderDefinition resolves the rating by the
    // same name.
    single(named("giphyRating")) { GiphyRatingDefinition.invoke(this, it) }
    single { MusicContentFeatureProviderDefinition.invoke(this, it) }
    single { TrackContentFeatureProviderDefinition.invoke(this, it) }
    // The Long carries no qualifier, so it is resolved by its type alone.
    single { TrimmerMinSourceVideoDurationDefinition.invoke(this, it) }
    factory { FeatureDurationConfigProviderDefinition.invoke(this, it) }
    single { LoadingDialogProviderDefinition.invoke(this, it) }
    // This entry and the two below resolve to the EditorMediaContentLoader in the scope, cast to
    // each interface.
    single<MediaContentChangeListener> { MediaContentChangeListenerDefinition.invoke(this, it) }
    single<LastMediaResourceProvider> { LastMediaResourceProviderDefinition.invoke(this, it) }
    single { SimpleMediaDataProviderDefinition.invoke(this, it) }
    single { EmptyMediaContentProviderDefinition.invoke(this, it) }
    single { EmptyOpenFromGalleryMediaContentProviderDefinition.invoke(this, it) }
    single<TextOnVideoColorProvider> { TextOnVideoColorProviderDefinition.invoke(this, it) }
    single<InteractionOnVideoAppearanceParamsProvider> { InteractionOnVideoAppearanceParamsProviderDefinition.invoke(this, it) }
    single<TextOnVideoTypefaceProvider> { TextOnVideoTypefaceProviderDefinition.invoke(this, it) }
}
