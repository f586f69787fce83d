/*
 * Registers 70 bean definitions for the video editor UI layer into a Koin Module, all in one
 * invoke call. Each registration follows the same path. A prebuilt definition object is wrapped in
 * a BeanDefinition together with its primary type, an optional named qualifier and the root scope
 * qualifier. A SingleInstanceFactory is chosen for Kind.Singleton and a FactoryInstanceFactory for
 * Kind.Factory, and the factory is then indexed in the module under its type key. Nothing is built
 * here: Koin runs the stored definitions only when a type is requested, after the module has been
 * loaded into a Koin application.
 */
package com.fenriro.sdk.veui.di

import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import com.fenriro.sdk.core.data.MediaContentChangeListener
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.widget.blur.IBlur
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.InterestLoader
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.DraftNameGenerator
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel
import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel
import com.fenriro.sdk.veui.ui.drafts.DraftsViewModel
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoViewModel
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import com.fenriro.sdk.veui.ui.sharing.VideoSharingViewModel
import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel
import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel

import org.koin.core.module.Module

import org.koin.core.qualifier.named

import org.koin.core.qualifier.StringQualifier

import kotlin.reflect.KClass

import java.util.Comparator

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.annotation.KoinInternalApi

// Registers the video editor UI definitions (singletons and factories) in the given module.
@OptIn(KoinInternalApi::class)
internal object VeUiSdkKoinModuleModule1 : Function1<Module, Unit> {
    /**
     * Fills the given module in place and returns nothing, so the object can be called directly as
     * VeUiSdkKoinModuleModule1(module). Each numbered group of locals (definitionN,
     * scopeQualifierN, secondaryTypesN, beanDefinitionN, instanceFactoryN) belongs to one
     * registration and is never read by another. Because Koin looks beans up by key when they are
     * requested, a definition may depend on a type registered further down without breaking. The
     * key is made of the primary type, the qualifier and the scope, not the position in this list.
     */
    override fun invoke(module: Module) {
        // The definition object must have Koin's definition shape, a function of a Scope and a
        // ParametersHolder that returns the bean. It is only stored inside the BeanDefinition here
        // and is not invoked. Any failure inside it, such as a missing dependency, therefore shows
        // up at the first lookup of LoadingDialogProvider, not while this module is being built.
        val definition1 = LoadingDialogProviderDefinition
        // "_root_" is the name Koin uses for its root scope, so this bean lives in the global
        // container and is visible to any get call on the root scope. Every block in this method
        // builds an equal StringQualifier with the same text, which places all 70 definitions in
        // that one scope.
        val scopeQualifier = StringQualifier("_root_")
        // An empty secondary type list means the bean is bound only to its primary type. A lookup
        // by a supertype or an interface of the created object will not find it. To make another
        // type resolve to this bean, that KClass would have to appear in this list.
        val secondaryTypes = emptyList<KClass<*>>()
        // The arguments are, in order: scope qualifier, primary type, name qualifier (null means
        // unnamed), definition, kind and secondary types. Kind.Singleton together with the
        // SingleInstanceFactory below gives one shared LoadingDialogProvider for the whole root
        // scope.
        val beanDefinition1 = BeanDefinition(scopeQualifier, LoadingDialogProvider::class, null, definition1, Kind.Singleton, secondaryTypes)
        // A SingleInstanceFactory runs the definition on the first request and then hands that
        // same cached object to every later request. The factory class has to match the Kind set
        // in the BeanDefinition. Singleton blocks pair with SingleInstanceFactory and factory
        // blocks pair with FactoryInstanceFactory throughout this method.
        val instanceFactory1 = SingleInstanceFactory(beanDefinition1)
        // Stores the factory in the module's mapping under a key derived from the primary type,
        // the name qualifier and the scope qualifier. Here that is LoadingDialogProvider, unnamed,
        // in "_root_". Only this indexed key makes the bean reachable by a get call.
        module.indexPrimaryType(instanceFactory1)
        run {
            // Indexes the secondary types list built above, which is empty here, so no key beyond
            // the primary one is added. The run block only groups the call. In this method only
            // the singleton registrations make this call; the factory registrations go straight
            // from indexPrimaryType to KoinDefinition.
            module.indexSecondaryTypes(instanceFactory1)
        }
        KoinDefinition(module, instanceFactory1)
        val definition2 = ImageLoaderDefinition
        val scopeQualifier2 = StringQualifier("_root_")
        val secondaryTypes2 = emptyList<KClass<*>>()
        // Kind.Factory has no cache: every request for ImageLoader runs the definition again and
        // returns a new object. Callers therefore cannot rely on two lookups giving the same
        // instance or sharing state through it.
        val beanDefinition2 = BeanDefinition(scopeQualifier2, ImageLoader::class, null, definition2, Kind.Factory, secondaryTypes2)
        val instanceFactory2 = FactoryInstanceFactory(beanDefinition2)
        module.indexPrimaryType(instanceFactory2)
        KoinDefinition(module, instanceFactory2)
        // This is the first of three Long beans in this method. The other two are named
        // slideShowSourceVideoDurationMs and minVideoSourceDuration. Since the primary type is the
        // same, only the name qualifier keeps their keys apart.
        val definition3 = DefaultDurationDefinition
        val scopeQualifier3 = StringQualifier("_root_")
        val secondaryTypes3 = emptyList<KClass<*>>()
        // named("taskDelayMs") makes the qualifier part of the key. A consumer must ask for Long
        // with exactly this name, because an unnamed Long lookup matches none of the three Long
        // definitions. The value is computed once on first request and kept, as the kind is
        // Singleton.
        val beanDefinition3 = BeanDefinition(scopeQualifier3, Long::class, named("taskDelayMs"), definition3, Kind.Singleton, secondaryTypes3)
        val instanceFactory3 = SingleInstanceFactory(beanDefinition3)
        module.indexPrimaryType(instanceFactory3)
        run {
            module.indexSecondaryTypes(instanceFactory3)
        }
        KoinDefinition(module, instanceFactory3)
        val definition4 = SlideShowSourceDurationDefinition
        val scopeQualifier4 = StringQualifier("_root_")
        val secondaryTypes4 = emptyList<KClass<*>>()
        // Same Long type as the taskDelayMs bean, told apart only by the name
        // slideShowSourceVideoDurationMs. If the name here or at a lookup site is misspelled, the
        // lookup fails instead of falling back to another Long.
        val beanDefinition4 = BeanDefinition(scopeQualifier4, Long::class, named("slideShowSourceVideoDurationMs"), definition4, Kind.Singleton, secondaryTypes4)
        val instanceFactory4 = SingleInstanceFactory(beanDefinition4)
        module.indexPrimaryType(instanceFactory4)
        run {
            module.indexSecondaryTypes(instanceFactory4)
        }
        KoinDefinition(module, instanceFactory4)
        val definition5 = EditorConfigDefinition
        val scopeQualifier5 = StringQualifier("_root_")
        val secondaryTypes5 = emptyList<KClass<*>>()
        // EditorConfig is a singleton, so every component that resolves it gets the same object.
        // Any state held in it is visible to all of them for as long as the root scope lives.
        val beanDefinition5 = BeanDefinition(scopeQualifier5, EditorConfig::class, null, definition5, Kind.Singleton, secondaryTypes5)
        val instanceFactory5 = SingleInstanceFactory(beanDefinition5)
        module.indexPrimaryType(instanceFactory5)
        run {
            module.indexSecondaryTypes(instanceFactory5)
        }
        KoinDefinition(module, instanceFactory5)
        val definition6 = ExoAudioPlayerDefinition
        val scopeQualifier6 = StringQualifier("_root_")
        val secondaryTypes6 = emptyList<KClass<*>>()
        // AudioPlayer is registered as a factory. Each consumer that requests it gets its own
        // player built by the definition, and Koin keeps no reference to the ones it has handed
        // out.
        val beanDefinition6 = BeanDefinition(scopeQualifier6, AudioPlayer::class, null, definition6, Kind.Factory, secondaryTypes6)
        val instanceFactory6 = FactoryInstanceFactory(beanDefinition6)
        module.indexPrimaryType(instanceFactory6)
        KoinDefinition(module, instanceFactory6)
        val definition7 = EditorSessionHelperDefinition
        val scopeQualifier7 = StringQualifier("_root_")
        val secondaryTypes7 = emptyList<KClass<*>>()
        // EditorSessionHelper is one shared instance in the root scope. The same holds for the
        // session params provider, the media content loader and the change listener registered
        // right after it.
        val beanDefinition7 = BeanDefinition(scopeQualifier7, EditorSessionHelper::class, null, definition7, Kind.Singleton, secondaryTypes7)
        val instanceFactory7 = SingleInstanceFactory(beanDefinition7)
        module.indexPrimaryType(instanceFactory7)
        run {
            module.indexSecondaryTypes(instanceFactory7)
        }
        KoinDefinition(module, instanceFactory7)
        val definition8 = SessionParamsProviderDefinition
        val scopeQualifier8 = StringQualifier("_root_")
        val secondaryTypes8 = emptyList<KClass<*>>()
        val beanDefinition8 = BeanDefinition(scopeQualifier8, SessionParamsProvider::class, null, definition8, Kind.Singleton, secondaryTypes8)
        val instanceFactory8 = SingleInstanceFactory(beanDefinition8)
        module.indexPrimaryType(instanceFactory8)
        run {
            module.indexSecondaryTypes(instanceFactory8)
        }
        KoinDefinition(module, instanceFactory8)
        val definition9 = EditorMediaContentLoaderDefinition
        val scopeQualifier9 = StringQualifier("_root_")
        val secondaryTypes9 = emptyList<KClass<*>>()
        val beanDefinition9 = BeanDefinition(scopeQualifier9, EditorMediaContentLoader::class, null, definition9, Kind.Singleton, secondaryTypes9)
        val instanceFactory9 = SingleInstanceFactory(beanDefinition9)
        module.indexPrimaryType(instanceFactory9)
        run {
            module.indexSecondaryTypes(instanceFactory9)
        }
        KoinDefinition(module, instanceFactory9)
        val definition10 = MediaContentChangeListenerDefinition
        val scopeQualifier10 = StringQualifier("_root_")
        val secondaryTypes10 = emptyList<KClass<*>>()
        // MediaContentChangeListener is a singleton, so one listener object is shared by every
        // type that injects it. Whatever it records is therefore seen by all of them.
        val beanDefinition10 = BeanDefinition(scopeQualifier10, MediaContentChangeListener::class, null, definition10, Kind.Singleton, secondaryTypes10)
        val instanceFactory10 = SingleInstanceFactory(beanDefinition10)
        module.indexPrimaryType(instanceFactory10)
        run {
            module.indexSecondaryTypes(instanceFactory10)
        }
        KoinDefinition(module, instanceFactory10)
        val definition11 = LastMediaResourceProviderDefinition
        val scopeQualifier11 = StringQualifier("_root_")
        val secondaryTypes11 = emptyList<KClass<*>>()
        // LastMediaResourceProvider is cached after its first creation, so all consumers read and
        // write through one instance.
        val beanDefinition11 = BeanDefinition(scopeQualifier11, LastMediaResourceProvider::class, null, definition11, Kind.Singleton, secondaryTypes11)
        val instanceFactory11 = SingleInstanceFactory(beanDefinition11)
        module.indexPrimaryType(instanceFactory11)
        run {
            module.indexSecondaryTypes(instanceFactory11)
        }
        KoinDefinition(module, instanceFactory11)
        val definition12 = SimpleMediaDataProviderDefinition
        val scopeQualifier12 = StringQualifier("_root_")
        val secondaryTypes12 = emptyList<KClass<*>>()
        // SimpleMediaDataProvider is registered unnamed as a singleton. It is separate from the
        // named ContentFeatureProvider beans further down, which are indexed under another primary
        // type.
        val beanDefinition12 = BeanDefinition(scopeQualifier12, SimpleMediaDataProvider::class, null, definition12, Kind.Singleton, secondaryTypes12)
        val instanceFactory12 = SingleInstanceFactory(beanDefinition12)
        module.indexPrimaryType(instanceFactory12)
        run {
            module.indexSecondaryTypes(instanceFactory12)
        }
        KoinDefinition(module, instanceFactory12)
        val definition13 = FeatureDurationConfigProviderDefinition
        val scopeQualifier13 = StringQualifier("_root_")
        val secondaryTypes13 = emptyList<KClass<*>>()
        // FeatureDurationConfigProvider is a factory, so a new provider is created on each request
        // rather than being kept between lookups.
        val beanDefinition13 = BeanDefinition(scopeQualifier13, FeatureDurationConfigProvider::class, null, definition13, Kind.Factory, secondaryTypes13)
        val instanceFactory13 = FactoryInstanceFactory(beanDefinition13)
        module.indexPrimaryType(instanceFactory13)
        KoinDefinition(module, instanceFactory13)
        val definition14 = TrimmerMinSourceVideoDurationDefinition
        val scopeQualifier14 = StringQualifier("_root_")
        val secondaryTypes14 = emptyList<KClass<*>>()
        // This is the third Long bean, keyed by the name minVideoSourceDuration. Like the other
        // two, it can be reached only by giving this exact qualifier.
        val beanDefinition14 = BeanDefinition(scopeQualifier14, Long::class, named("minVideoSourceDuration"), definition14, Kind.Singleton, secondaryTypes14)
        val instanceFactory14 = SingleInstanceFactory(beanDefinition14)
        module.indexPrimaryType(instanceFactory14)
        run {
            module.indexSecondaryTypes(instanceFactory14)
        }
        KoinDefinition(module, instanceFactory14)
        val definition15 = MusicContentFeatureProviderDefinition
        val scopeQualifier15 = StringQualifier("_root_")
        val secondaryTypes15 = emptyList<KClass<*>>()
        // This and the next three registrations all use ContentFeatureProvider as the primary
        // type, under the names musicTrackProvider, recommendedSoundsMusicTrackProvider,
        // mediaDataProvider and openFromGalleryMediaDataProvider. Because every one of them is
        // named, an unnamed request for ContentFeatureProvider resolves none of them. Each name is
        // a separate singleton with its own instance.
        val beanDefinition15 = BeanDefinition(scopeQualifier15, ContentFeatureProvider::class, named("musicTrackProvider"), definition15, Kind.Singleton, secondaryTypes15)
        val instanceFactory15 = SingleInstanceFactory(beanDefinition15)
        module.indexPrimaryType(instanceFactory15)
        run {
            module.indexSecondaryTypes(instanceFactory15)
        }
        KoinDefinition(module, instanceFactory15)
        val definition16 = TrackContentFeatureProviderDefinition
        val scopeQualifier16 = StringQualifier("_root_")
        val secondaryTypes16 = emptyList<KClass<*>>()
        // The definition object used here differs from the musicTrackProvider one, and so does the
        // name, recommendedSoundsMusicTrackProvider. The two singletons are separate objects even
        // though they share a primary type.
        val beanDefinition16 = BeanDefinition(scopeQualifier16, ContentFeatureProvider::class, named("recommendedSoundsMusicTrackProvider"), definition16, Kind.Singleton, secondaryTypes16)
        val instanceFactory16 = SingleInstanceFactory(beanDefinition16)
        module.indexPrimaryType(instanceFactory16)
        run {
            module.indexSecondaryTypes(instanceFactory16)
        }
        KoinDefinition(module, instanceFactory16)
        val definition17 = EmptyMediaContentProviderDefinition
        val scopeQualifier17 = StringQualifier("_root_")
        val secondaryTypes17 = emptyList<KClass<*>>()
        // Keyed by mediaDataProvider. The bean comes from its own definition object and is cached
        // on first use like the other named providers.
        val beanDefinition17 = BeanDefinition(scopeQualifier17, ContentFeatureProvider::class, named("mediaDataProvider"), definition17, Kind.Singleton, secondaryTypes17)
        val instanceFactory17 = SingleInstanceFactory(beanDefinition17)
        module.indexPrimaryType(instanceFactory17)
        run {
            module.indexSecondaryTypes(instanceFactory17)
        }
        KoinDefinition(module, instanceFactory17)
        val definition18 = EmptyOpenFromGalleryMediaContentProviderDefinition
        val scopeQualifier18 = StringQualifier("_root_")
        val secondaryTypes18 = emptyList<KClass<*>>()
        // Keyed by openFromGalleryMediaDataProvider, the last of the four ContentFeatureProvider
        // entries. Any new provider of this type needs a name that differs from all four to avoid
        // a key clash.
        val beanDefinition18 = BeanDefinition(scopeQualifier18, ContentFeatureProvider::class, named("openFromGalleryMediaDataProvider"), definition18, Kind.Singleton, secondaryTypes18)
        val instanceFactory18 = SingleInstanceFactory(beanDefinition18)
        module.indexPrimaryType(instanceFactory18)
        run {
            module.indexSecondaryTypes(instanceFactory18)
        }
        KoinDefinition(module, instanceFactory18)
        val definition19 = GiphyRatingDefinition
        val scopeQualifier19 = StringQualifier("_root_")
        val secondaryTypes19 = emptyList<KClass<*>>()
        // A plain String bean is only safe to look up by name. A request for String must pass
        // named("giphyRating") to reach this singleton, and an unnamed String request does not
        // match it.
        val beanDefinition19 = BeanDefinition(scopeQualifier19, String::class, named("giphyRating"), definition19, Kind.Singleton, secondaryTypes19)
        val instanceFactory19 = SingleInstanceFactory(beanDefinition19)
        module.indexPrimaryType(instanceFactory19)
        run {
            module.indexSecondaryTypes(instanceFactory19)
        }
        KoinDefinition(module, instanceFactory19)
        val definition20 = StickerLoaderDefinition
        val scopeQualifier20 = StringQualifier("_root_")
        val secondaryTypes20 = emptyList<KClass<*>>()
        // StickerLoader and InterestLoader are singletons. Whatever they load or cache inside is
        // kept for the life of the root scope and shared by every consumer.
        val beanDefinition20 = BeanDefinition(scopeQualifier20, StickerLoader::class, null, definition20, Kind.Singleton, secondaryTypes20)
        val instanceFactory20 = SingleInstanceFactory(beanDefinition20)
        module.indexPrimaryType(instanceFactory20)
        run {
            module.indexSecondaryTypes(instanceFactory20)
        }
        KoinDefinition(module, instanceFactory20)
        val definition21 = InterestLoaderDefinition
        val scopeQualifier21 = StringQualifier("_root_")
        val secondaryTypes21 = emptyList<KClass<*>>()
        val beanDefinition21 = BeanDefinition(scopeQualifier21, InterestLoader::class, null, definition21, Kind.Singleton, secondaryTypes21)
        val instanceFactory21 = SingleInstanceFactory(beanDefinition21)
        module.indexPrimaryType(instanceFactory21)
        run {
            module.indexSecondaryTypes(instanceFactory21)
        }
        KoinDefinition(module, instanceFactory21)
        val definition22 = InternalAnalyticsReporterDefinition
        val scopeQualifier22 = StringQualifier("_root_")
        val secondaryTypes22 = emptyList<KClass<*>>()
        // The primary type is the nested type InternalAnalyticsReporter inside
        // InternalSdkAnalytics. Lookups must use that nested class, and as a factory a new
        // reporter is built for each request.
        val beanDefinition22 = BeanDefinition(scopeQualifier22, InternalSdkAnalytics.InternalAnalyticsReporter::class, null, definition22, Kind.Factory, secondaryTypes22)
        val instanceFactory22 = FactoryInstanceFactory(beanDefinition22)
        module.indexPrimaryType(instanceFactory22)
        KoinDefinition(module, instanceFactory22)
        val definition23 = TextOnVideoTypefaceProviderDefinition
        val scopeQualifier23 = StringQualifier("_root_")
        val secondaryTypes23 = emptyList<KClass<*>>()
        // The typeface and color providers for text on video, and the appearance params provider
        // after them, are single shared instances. They are unnamed, so each is resolved by its
        // type alone.
        val beanDefinition23 = BeanDefinition(scopeQualifier23, TextOnVideoTypefaceProvider::class, null, definition23, Kind.Singleton, secondaryTypes23)
        val instanceFactory23 = SingleInstanceFactory(beanDefinition23)
        module.indexPrimaryType(instanceFactory23)
        run {
            module.indexSecondaryTypes(instanceFactory23)
        }
        KoinDefinition(module, instanceFactory23)
        val definition24 = TextOnVideoColorProviderDefinition
        val scopeQualifier24 = StringQualifier("_root_")
        val secondaryTypes24 = emptyList<KClass<*>>()
        val beanDefinition24 = BeanDefinition(scopeQualifier24, TextOnVideoColorProvider::class, null, definition24, Kind.Singleton, secondaryTypes24)
        val instanceFactory24 = SingleInstanceFactory(beanDefinition24)
        module.indexPrimaryType(instanceFactory24)
        run {
            module.indexSecondaryTypes(instanceFactory24)
        }
        KoinDefinition(module, instanceFactory24)
        val definition25 = InteractionOnVideoAppearanceParamsProviderDefinition
        val scopeQualifier25 = StringQualifier("_root_")
        val secondaryTypes25 = emptyList<KClass<*>>()
        val beanDefinition25 = BeanDefinition(scopeQualifier25, InteractionOnVideoAppearanceParamsProvider::class, null, definition25, Kind.Singleton, secondaryTypes25)
        val instanceFactory25 = SingleInstanceFactory(beanDefinition25)
        module.indexPrimaryType(instanceFactory25)
        run {
            module.indexSecondaryTypes(instanceFactory25)
        }
        KoinDefinition(module, instanceFactory25)
        val definition26 = ColorGeneratorDefinition
        val scopeQualifier26 = StringQualifier("_root_")
        val secondaryTypes26 = emptyList<KClass<*>>()
        // ColorGenerator is a singleton, so any sequence or state it keeps carries over between
        // consumers rather than restarting per request.
        val beanDefinition26 = BeanDefinition(scopeQualifier26, ColorGenerator::class, null, definition26, Kind.Singleton, secondaryTypes26)
        val instanceFactory26 = SingleInstanceFactory(beanDefinition26)
        module.indexPrimaryType(instanceFactory26)
        run {
            module.indexSecondaryTypes(instanceFactory26)
        }
        KoinDefinition(module, instanceFactory26)
        val definition27 = EditorEffectsDefinition
        val scopeQualifier27 = StringQualifier("_root_")
        val secondaryTypes27 = emptyList<KClass<*>>()
        val beanDefinition27 = BeanDefinition(scopeQualifier27, EditorEffects::class, null, definition27, Kind.Singleton, secondaryTypes27)
        val instanceFactory27 = SingleInstanceFactory(beanDefinition27)
        module.indexPrimaryType(instanceFactory27)
        run {
            module.indexSecondaryTypes(instanceFactory27)
        }
        KoinDefinition(module, instanceFactory27)
        val definition28 = VibrationManagerDefinition
        val scopeQualifier28 = StringQualifier("_root_")
        val secondaryTypes28 = emptyList<KClass<*>>()
        // VibrationManager is registered once as a shared instance. Every consumer calls into the
        // same object.
        val beanDefinition28 = BeanDefinition(scopeQualifier28, VibrationManager::class, null, definition28, Kind.Singleton, secondaryTypes28)
        val instanceFactory28 = SingleInstanceFactory(beanDefinition28)
        module.indexPrimaryType(instanceFactory28)
        run {
            module.indexSecondaryTypes(instanceFactory28)
        }
        KoinDefinition(module, instanceFactory28)
        val definition29 = ImageConverterDefinition
        val scopeQualifier29 = StringQualifier("_root_")
        val secondaryTypes29 = emptyList<KClass<*>>()
        // ImageConverter and IBlur, the next registration, are factories, so each request runs the
        // definition and returns a new object.
        val beanDefinition29 = BeanDefinition(scopeQualifier29, ImageConverter::class, null, definition29, Kind.Factory, secondaryTypes29)
        val instanceFactory29 = FactoryInstanceFactory(beanDefinition29)
        module.indexPrimaryType(instanceFactory29)
        KoinDefinition(module, instanceFactory29)
        val definition30 = BlurDefinition
        val scopeQualifier30 = StringQualifier("_root_")
        val secondaryTypes30 = emptyList<KClass<*>>()
        val beanDefinition30 = BeanDefinition(scopeQualifier30, IBlur::class, null, definition30, Kind.Factory, secondaryTypes30)
        val instanceFactory30 = FactoryInstanceFactory(beanDefinition30)
        module.indexPrimaryType(instanceFactory30)
        KoinDefinition(module, instanceFactory30)
        val definition31 = SessionSerializerDefinition
        val scopeQualifier31 = StringQualifier("_root_")
        val secondaryTypes31 = emptyList<KClass<*>>()
        // SessionSerializer and ConfirmationDialogProvider are unnamed singletons, each resolved
        // by its type alone and created on first use.
        val beanDefinition31 = BeanDefinition(scopeQualifier31, SessionSerializer::class, null, definition31, Kind.Singleton, secondaryTypes31)
        val instanceFactory31 = SingleInstanceFactory(beanDefinition31)
        module.indexPrimaryType(instanceFactory31)
        run {
            module.indexSecondaryTypes(instanceFactory31)
        }
        KoinDefinition(module, instanceFactory31)
        val definition32 = ConfirmationDialogProviderDefinition
        val scopeQualifier32 = StringQualifier("_root_")
        val secondaryTypes32 = emptyList<KClass<*>>()
        val beanDefinition32 = BeanDefinition(scopeQualifier32, ConfirmationDialogProvider::class, null, definition32, Kind.Singleton, secondaryTypes32)
        val instanceFactory32 = SingleInstanceFactory(beanDefinition32)
        module.indexPrimaryType(instanceFactory32)
        run {
            module.indexSecondaryTypes(instanceFactory32)
        }
        KoinDefinition(module, instanceFactory32)
        val definition33 = MusicPlaybackParamsDefinition
        val scopeQualifier33 = StringQualifier("_root_")
        val secondaryTypes33 = emptyList<KClass<*>>()
        // MusicPlaybackParams is a singleton, so every consumer reads the same params object and
        // any change made to it is seen by all of them.
        val beanDefinition33 = BeanDefinition(scopeQualifier33, MusicPlaybackParams::class, null, definition33, Kind.Singleton, secondaryTypes33)
        val instanceFactory33 = SingleInstanceFactory(beanDefinition33)
        module.indexPrimaryType(instanceFactory33)
        run {
            module.indexSecondaryTypes(instanceFactory33)
        }
        KoinDefinition(module, instanceFactory33)
        val definition34 = GalleryDurationFormatterDefinition
        val scopeQualifier34 = StringQualifier("_root_")
        val secondaryTypes34 = emptyList<KClass<*>>()
        // There are two DurationFormatter singletons, this one named galleryDurationFormatter and
        // the next one draftDurationFormatter. They come from two definition objects and are
        // cached separately, so a lookup must name which one it wants.
        val beanDefinition34 = BeanDefinition(scopeQualifier34, DurationFormatter::class, named("galleryDurationFormatter"), definition34, Kind.Singleton, secondaryTypes34)
        val instanceFactory34 = SingleInstanceFactory(beanDefinition34)
        module.indexPrimaryType(instanceFactory34)
        run {
            module.indexSecondaryTypes(instanceFactory34)
        }
        KoinDefinition(module, instanceFactory34)
        val definition35 = GalleryDurationFormatterSingletonDefinition
        val scopeQualifier35 = StringQualifier("_root_")
        val secondaryTypes35 = emptyList<KClass<*>>()
        // The name draftDurationFormatter is the key to use when resolving this bean, whatever the
        // definition object is called. Without a name qualifier, neither DurationFormatter bean is
        // found.
        val beanDefinition35 = BeanDefinition(scopeQualifier35, DurationFormatter::class, named("draftDurationFormatter"), definition35, Kind.Singleton, secondaryTypes35)
        val instanceFactory35 = SingleInstanceFactory(beanDefinition35)
        module.indexPrimaryType(instanceFactory35)
        run {
            module.indexSecondaryTypes(instanceFactory35)
        }
        KoinDefinition(module, instanceFactory35)
        val definition36 = TrackDataValidatorDefinition
        val scopeQualifier36 = StringQualifier("_root_")
        val secondaryTypes36 = emptyList<KClass<*>>()
        // TrackDataValidator is registered unnamed as a singleton and is shared by all types that
        // inject it.
        val beanDefinition36 = BeanDefinition(scopeQualifier36, TrackDataValidator::class, null, definition36, Kind.Singleton, secondaryTypes36)
        val instanceFactory36 = SingleInstanceFactory(beanDefinition36)
        module.indexPrimaryType(instanceFactory36)
        run {
            module.indexSecondaryTypes(instanceFactory36)
        }
        KoinDefinition(module, instanceFactory36)
        val definition37 = MaskEffectsComparatorDefinition
        val scopeQualifier37 = StringQualifier("_root_")
        val secondaryTypes37 = emptyList<KClass<*>>()
        // Comparator::class carries no type arguments, so the key ignores what the comparator
        // compares. An unnamed Comparator request in the root scope resolves to this factory
        // whatever element type the caller has in mind. Each request builds a new comparator.
        val beanDefinition37 = BeanDefinition(scopeQualifier37, Comparator::class, null, definition37, Kind.Factory, secondaryTypes37)
        val instanceFactory37 = FactoryInstanceFactory(beanDefinition37)
        module.indexPrimaryType(instanceFactory37)
        KoinDefinition(module, instanceFactory37)
        val definition38 = EqualizerDefinition
        val scopeQualifier38 = StringQualifier("_root_")
        val secondaryTypes38 = emptyList<KClass<*>>()
        // Equalizer is a factory, so every consumer gets a new equalizer object and none is shared
        // through Koin.
        val beanDefinition38 = BeanDefinition(scopeQualifier38, Equalizer::class, null, definition38, Kind.Factory, secondaryTypes38)
        val instanceFactory38 = FactoryInstanceFactory(beanDefinition38)
        module.indexPrimaryType(instanceFactory38)
        KoinDefinition(module, instanceFactory38)
        val definition39 = ViewProviderDefinition
        val scopeQualifier39 = StringQualifier("_root_")
        val secondaryTypes39 = emptyList<KClass<*>>()
        // ViewProvider is registered as a factory under the name thumbAnimationView. Each request
        // with that name returns a new provider, and an unnamed ViewProvider lookup does not reach
        // it.
        val beanDefinition39 = BeanDefinition(scopeQualifier39, ViewProvider::class, named("thumbAnimationView"), definition39, Kind.Factory, secondaryTypes39)
        val instanceFactory39 = FactoryInstanceFactory(beanDefinition39)
        module.indexPrimaryType(instanceFactory39)
        KoinDefinition(module, instanceFactory39)
        val definition40 = DraftConfigDefinition
        val scopeQualifier40 = StringQualifier("_root_")
        val secondaryTypes40 = emptyList<KClass<*>>()
        // DraftConfig is a factory, so the definition runs on every lookup. A value it reads at
        // creation time can therefore differ between two lookups.
        val beanDefinition40 = BeanDefinition(scopeQualifier40, DraftConfig::class, null, definition40, Kind.Factory, secondaryTypes40)
        val instanceFactory40 = FactoryInstanceFactory(beanDefinition40)
        module.indexPrimaryType(instanceFactory40)
        KoinDefinition(module, instanceFactory40)
        val definition41 = PlayerScaleTypeDefinition
        val scopeQualifier41 = StringQualifier("_root_")
        val secondaryTypes41 = emptyList<KClass<*>>()
        // PlayerScaleType is resolved by the name editorVideoScaleType. As a factory, the
        // definition is evaluated again on each request rather than being fixed after the first
        // one.
        val beanDefinition41 = BeanDefinition(scopeQualifier41, PlayerScaleType::class, named("editorVideoScaleType"), definition41, Kind.Factory, secondaryTypes41)
        val instanceFactory41 = FactoryInstanceFactory(beanDefinition41)
        module.indexPrimaryType(instanceFactory41)
        KoinDefinition(module, instanceFactory41)
        val definition42 = RepeatedAudioMakerDefinition
        val scopeQualifier42 = StringQualifier("_root_")
        val secondaryTypes42 = emptyList<KClass<*>>()
        // RepeatedAudioMaker is a single shared instance in the root scope, created on first
        // request.
        val beanDefinition42 = BeanDefinition(scopeQualifier42, RepeatedAudioMaker::class, null, definition42, Kind.Singleton, secondaryTypes42)
        val instanceFactory42 = SingleInstanceFactory(beanDefinition42)
        module.indexPrimaryType(instanceFactory42)
        run {
            module.indexSecondaryTypes(instanceFactory42)
        }
        KoinDefinition(module, instanceFactory42)
        val definition43 = PopUpDialogProviderDefinition
        val scopeQualifier43 = StringQualifier("_root_")
        val secondaryTypes43 = emptyList<KClass<*>>()
        // This is the first of two PopUpDialogProvider singletons. It is named editorBackDialog,
        // and draftOptionsDialog follows a few registrations later. The names are the only
        // difference between their keys.
        val beanDefinition43 = BeanDefinition(scopeQualifier43, PopUpDialogProvider::class, named("editorBackDialog"), definition43, Kind.Singleton, secondaryTypes43)
        val instanceFactory43 = SingleInstanceFactory(beanDefinition43)
        module.indexPrimaryType(instanceFactory43)
        run {
            module.indexSecondaryTypes(instanceFactory43)
        }
        KoinDefinition(module, instanceFactory43)
        val definition44 = CoverProviderDefinition
        val scopeQualifier44 = StringQualifier("_root_")
        val secondaryTypes44 = emptyList<KClass<*>>()
        // CoverProvider, EffectsRepository and VoiceRecorder are unnamed singletons. Each one
        // keeps its internal state across all consumers for the life of the root scope.
        val beanDefinition44 = BeanDefinition(scopeQualifier44, CoverProvider::class, null, definition44, Kind.Singleton, secondaryTypes44)
        val instanceFactory44 = SingleInstanceFactory(beanDefinition44)
        module.indexPrimaryType(instanceFactory44)
        run {
            module.indexSecondaryTypes(instanceFactory44)
        }
        KoinDefinition(module, instanceFactory44)
        val definition45 = EffectsRepositoryDefinition
        val scopeQualifier45 = StringQualifier("_root_")
        val secondaryTypes45 = emptyList<KClass<*>>()
        val beanDefinition45 = BeanDefinition(scopeQualifier45, EffectsRepository::class, null, definition45, Kind.Singleton, secondaryTypes45)
        val instanceFactory45 = SingleInstanceFactory(beanDefinition45)
        module.indexPrimaryType(instanceFactory45)
        run {
            module.indexSecondaryTypes(instanceFactory45)
        }
        KoinDefinition(module, instanceFactory45)
        val definition46 = VoiceRecorderDefinition
        val scopeQualifier46 = StringQualifier("_root_")
        val secondaryTypes46 = emptyList<KClass<*>>()
        val beanDefinition46 = BeanDefinition(scopeQualifier46, VoiceRecorder::class, null, definition46, Kind.Singleton, secondaryTypes46)
        val instanceFactory46 = SingleInstanceFactory(beanDefinition46)
        module.indexPrimaryType(instanceFactory46)
        run {
            module.indexSecondaryTypes(instanceFactory46)
        }
        KoinDefinition(module, instanceFactory46)
        val definition47 = DraftOptionsDialogProviderDefinition
        val scopeQualifier47 = StringQualifier("_root_")
        val secondaryTypes47 = emptyList<KClass<*>>()
        // This is the second PopUpDialogProvider, under draftOptionsDialog. It is a separate
        // cached object from the editorBackDialog one.
        val beanDefinition47 = BeanDefinition(scopeQualifier47, PopUpDialogProvider::class, named("draftOptionsDialog"), definition47, Kind.Singleton, secondaryTypes47)
        val instanceFactory47 = SingleInstanceFactory(beanDefinition47)
        module.indexPrimaryType(instanceFactory47)
        run {
            module.indexSecondaryTypes(instanceFactory47)
        }
        KoinDefinition(module, instanceFactory47)
        val definition48 = DraftNameGeneratorDefinition
        val scopeQualifier48 = StringQualifier("_root_")
        val secondaryTypes48 = emptyList<KClass<*>>()
        // DraftNameGenerator is a factory, so each request gets a new generator and nothing it
        // holds carries over to the next lookup.
        val beanDefinition48 = BeanDefinition(scopeQualifier48, DraftNameGenerator::class, null, definition48, Kind.Factory, secondaryTypes48)
        val instanceFactory48 = FactoryInstanceFactory(beanDefinition48)
        module.indexPrimaryType(instanceFactory48)
        KoinDefinition(module, instanceFactory48)
        val definition49 = GiphyApiServiceDefinition
        val scopeQualifier49 = StringQualifier("_root_")
        val secondaryTypes49 = emptyList<KClass<*>>()
        // GiphyApiService, ExportParamsHolder and StickerKeyProvider are singletons. Consumers
        // share one service object and one holder of export params.
        val beanDefinition49 = BeanDefinition(scopeQualifier49, GiphyApiService::class, null, definition49, Kind.Singleton, secondaryTypes49)
        val instanceFactory49 = SingleInstanceFactory(beanDefinition49)
        module.indexPrimaryType(instanceFactory49)
        run {
            module.indexSecondaryTypes(instanceFactory49)
        }
        KoinDefinition(module, instanceFactory49)
        val definition50 = ExportParamsHolderDefinition
        val scopeQualifier50 = StringQualifier("_root_")
        val secondaryTypes50 = emptyList<KClass<*>>()
        val beanDefinition50 = BeanDefinition(scopeQualifier50, ExportParamsHolder::class, null, definition50, Kind.Singleton, secondaryTypes50)
        val instanceFactory50 = SingleInstanceFactory(beanDefinition50)
        module.indexPrimaryType(instanceFactory50)
        run {
            module.indexSecondaryTypes(instanceFactory50)
        }
        KoinDefinition(module, instanceFactory50)
        val definition51 = StickerKeyProviderDefinition
        val scopeQualifier51 = StringQualifier("_root_")
        val secondaryTypes51 = emptyList<KClass<*>>()
        val beanDefinition51 = BeanDefinition(scopeQualifier51, StickerKeyProvider::class, null, definition51, Kind.Singleton, secondaryTypes51)
        val instanceFactory51 = SingleInstanceFactory(beanDefinition51)
        module.indexPrimaryType(instanceFactory51)
        run {
            module.indexSecondaryTypes(instanceFactory51)
        }
        KoinDefinition(module, instanceFactory51)
        val definition52 = EditorSessionProviderDefinition
        val scopeQualifier52 = StringQualifier("_root_")
        val secondaryTypes52 = emptyList<KClass<*>>()
        // EditorSessionProvider and VideoTrimmerSessionProvider are single shared instances. Every
        // component resolving either one reaches the same provider object.
        val beanDefinition52 = BeanDefinition(scopeQualifier52, EditorSessionProvider::class, null, definition52, Kind.Singleton, secondaryTypes52)
        val instanceFactory52 = SingleInstanceFactory(beanDefinition52)
        module.indexPrimaryType(instanceFactory52)
        run {
            module.indexSecondaryTypes(instanceFactory52)
        }
        KoinDefinition(module, instanceFactory52)
        val definition53 = VideoTrimmerSessionProviderDefinition
        val scopeQualifier53 = StringQualifier("_root_")
        val secondaryTypes53 = emptyList<KClass<*>>()
        val beanDefinition53 = BeanDefinition(scopeQualifier53, VideoTrimmerSessionProvider::class, null, definition53, Kind.Singleton, secondaryTypes53)
        val instanceFactory53 = SingleInstanceFactory(beanDefinition53)
        module.indexPrimaryType(instanceFactory53)
        run {
            module.indexSecondaryTypes(instanceFactory53)
        }
        KoinDefinition(module, instanceFactory53)
        val definition54 = ThumbCollectorsCacheDefinition
        val scopeQualifier54 = StringQualifier("_root_")
        val secondaryTypes54 = emptyList<KClass<*>>()
        // ThumbCollectorsCache is a singleton, so whatever it caches lives as long as the root
        // scope and is shared across consumers. ThumbAspectProvider follows with the same kind.
        val beanDefinition54 = BeanDefinition(scopeQualifier54, ThumbCollectorsCache::class, null, definition54, Kind.Singleton, secondaryTypes54)
        val instanceFactory54 = SingleInstanceFactory(beanDefinition54)
        module.indexPrimaryType(instanceFactory54)
        run {
            module.indexSecondaryTypes(instanceFactory54)
        }
        KoinDefinition(module, instanceFactory54)
        val definition55 = ThumbAspectProviderDefinition
        val scopeQualifier55 = StringQualifier("_root_")
        val secondaryTypes55 = emptyList<KClass<*>>()
        val beanDefinition55 = BeanDefinition(scopeQualifier55, ThumbAspectProvider::class, null, definition55, Kind.Singleton, secondaryTypes55)
        val instanceFactory55 = SingleInstanceFactory(beanDefinition55)
        module.indexPrimaryType(instanceFactory55)
        run {
            module.indexSecondaryTypes(instanceFactory55)
        }
        KoinDefinition(module, instanceFactory55)
        val definition56 = TrimmerActionsProviderDefinition
        val scopeQualifier56 = StringQualifier("_root_")
        val secondaryTypes56 = emptyList<KClass<*>>()
        // TrimmerActionsProvider and SharingActionHandler are unnamed singletons, created on first
        // request and reused afterwards.
        val beanDefinition56 = BeanDefinition(scopeQualifier56, TrimmerActionsProvider::class, null, definition56, Kind.Singleton, secondaryTypes56)
        val instanceFactory56 = SingleInstanceFactory(beanDefinition56)
        module.indexPrimaryType(instanceFactory56)
        run {
            module.indexSecondaryTypes(instanceFactory56)
        }
        KoinDefinition(module, instanceFactory56)
        val definition57 = SharingActionHandlerDefinition
        val scopeQualifier57 = StringQualifier("_root_")
        val secondaryTypes57 = emptyList<KClass<*>>()
        val beanDefinition57 = BeanDefinition(scopeQualifier57, SharingActionHandler::class, null, definition57, Kind.Singleton, secondaryTypes57)
        val instanceFactory57 = SingleInstanceFactory(beanDefinition57)
        module.indexPrimaryType(instanceFactory57)
        run {
            module.indexSecondaryTypes(instanceFactory57)
        }
        KoinDefinition(module, instanceFactory57)
        val definition58 = VideoTrimmerViewModelDefinition
        val scopeQualifier58 = StringQualifier("_root_")
        val secondaryTypes58 = emptyList<KClass<*>>()
        // This starts the eight view model registrations, which run through AutoCutViewModel. All
        // use Kind.Factory, so Koin keeps no instance: every resolution runs the definition and
        // returns a new view model.
        val beanDefinition58 = BeanDefinition(scopeQualifier58, VideoTrimmerViewModel::class, null, definition58, Kind.Factory, secondaryTypes58)
        val instanceFactory58 = FactoryInstanceFactory(beanDefinition58)
        module.indexPrimaryType(instanceFactory58)
        KoinDefinition(module, instanceFactory58)
        val definition59 = EditorViewModelDefinition
        val scopeQualifier59 = StringQualifier("_root_")
        val secondaryTypes59 = emptyList<KClass<*>>()
        val beanDefinition59 = BeanDefinition(scopeQualifier59, EditorViewModel::class, null, definition59, Kind.Factory, secondaryTypes59)
        val instanceFactory59 = FactoryInstanceFactory(beanDefinition59)
        module.indexPrimaryType(instanceFactory59)
        KoinDefinition(module, instanceFactory59)
        val definition60 = CoverImageViewModelDefinition
        val scopeQualifier60 = StringQualifier("_root_")
        val secondaryTypes60 = emptyList<KClass<*>>()
        val beanDefinition60 = BeanDefinition(scopeQualifier60, CoverImageViewModel::class, null, definition60, Kind.Factory, secondaryTypes60)
        val instanceFactory60 = FactoryInstanceFactory(beanDefinition60)
        module.indexPrimaryType(instanceFactory60)
        KoinDefinition(module, instanceFactory60)
        val definition61 = EditorStickersViewModelDefinition
        val scopeQualifier61 = StringQualifier("_root_")
        val secondaryTypes61 = emptyList<KClass<*>>()
        val beanDefinition61 = BeanDefinition(scopeQualifier61, EditorStickersViewModel::class, null, definition61, Kind.Factory, secondaryTypes61)
        val instanceFactory61 = FactoryInstanceFactory(beanDefinition61)
        module.indexPrimaryType(instanceFactory61)
        KoinDefinition(module, instanceFactory61)
        val definition62 = InteractionOnVideoViewModelDefinition
        val scopeQualifier62 = StringQualifier("_root_")
        val secondaryTypes62 = emptyList<KClass<*>>()
        val beanDefinition62 = BeanDefinition(scopeQualifier62, InteractionOnVideoViewModel::class, null, definition62, Kind.Factory, secondaryTypes62)
        val instanceFactory62 = FactoryInstanceFactory(beanDefinition62)
        module.indexPrimaryType(instanceFactory62)
        KoinDefinition(module, instanceFactory62)
        val definition63 = DraftsViewModelDefinition
        val scopeQualifier63 = StringQualifier("_root_")
        val secondaryTypes63 = emptyList<KClass<*>>()
        // DraftsViewModel, VideoSharingViewModel and AutoCutViewModel follow the same factory
        // pattern as the view models above, one new object per request.
        val beanDefinition63 = BeanDefinition(scopeQualifier63, DraftsViewModel::class, null, definition63, Kind.Factory, secondaryTypes63)
        val instanceFactory63 = FactoryInstanceFactory(beanDefinition63)
        module.indexPrimaryType(instanceFactory63)
        KoinDefinition(module, instanceFactory63)
        val definition64 = VideoSharingViewModelDefinition
        val scopeQualifier64 = StringQualifier("_root_")
        val secondaryTypes64 = emptyList<KClass<*>>()
        val beanDefinition64 = BeanDefinition(scopeQualifier64, VideoSharingViewModel::class, null, definition64, Kind.Factory, secondaryTypes64)
        val instanceFactory64 = FactoryInstanceFactory(beanDefinition64)
        module.indexPrimaryType(instanceFactory64)
        KoinDefinition(module, instanceFactory64)
        val definition65 = AutoCutViewModelDefinition
        val scopeQualifier65 = StringQualifier("_root_")
        val secondaryTypes65 = emptyList<KClass<*>>()
        val beanDefinition65 = BeanDefinition(scopeQualifier65, AutoCutViewModel::class, null, definition65, Kind.Factory, secondaryTypes65)
        val instanceFactory65 = FactoryInstanceFactory(beanDefinition65)
        module.indexPrimaryType(instanceFactory65)
        KoinDefinition(module, instanceFactory65)
        val definition66 = CaptionsApiServiceDefinition
        val scopeQualifier66 = StringQualifier("_root_")
        val secondaryTypes66 = emptyList<KClass<*>>()
        // CaptionsApiService is a singleton, so one service instance is shared by the captions
        // loader and any other consumer.
        val beanDefinition66 = BeanDefinition(scopeQualifier66, CaptionsApiService::class, null, definition66, Kind.Singleton, secondaryTypes66)
        val instanceFactory66 = SingleInstanceFactory(beanDefinition66)
        module.indexPrimaryType(instanceFactory66)
        run {
            module.indexSecondaryTypes(instanceFactory66)
        }
        KoinDefinition(module, instanceFactory66)
        val definition67 = FenriroCaptionsLoaderDefinition
        val scopeQualifier67 = StringQualifier("_root_")
        val secondaryTypes67 = emptyList<KClass<*>>()
        // CaptionsLoader is registered unnamed and cached on first use. Its definition object is
        // separate from the CaptionsApiService one.
        val beanDefinition67 = BeanDefinition(scopeQualifier67, CaptionsLoader::class, null, definition67, Kind.Singleton, secondaryTypes67)
        val instanceFactory67 = SingleInstanceFactory(beanDefinition67)
        module.indexPrimaryType(instanceFactory67)
        run {
            module.indexSecondaryTypes(instanceFactory67)
        }
        KoinDefinition(module, instanceFactory67)
        val definition68 = FFmpegAudioProcessorDefinition
        val scopeQualifier68 = StringQualifier("_root_")
        val secondaryTypes68 = emptyList<KClass<*>>()
        // FFmpegAudioProcessor and AdvancedAudioVolumeParamsProvider are single shared instances
        // in the root scope.
        val beanDefinition68 = BeanDefinition(scopeQualifier68, FFmpegAudioProcessor::class, null, definition68, Kind.Singleton, secondaryTypes68)
        val instanceFactory68 = SingleInstanceFactory(beanDefinition68)
        module.indexPrimaryType(instanceFactory68)
        run {
            module.indexSecondaryTypes(instanceFactory68)
        }
        KoinDefinition(module, instanceFactory68)
        val definition69 = AdvancedAudioVolumeParamsProviderDefinition
        val scopeQualifier69 = StringQualifier("_root_")
        val secondaryTypes69 = emptyList<KClass<*>>()
        val beanDefinition69 = BeanDefinition(scopeQualifier69, AdvancedAudioVolumeParamsProvider::class, null, definition69, Kind.Singleton, secondaryTypes69)
        val instanceFactory69 = SingleInstanceFactory(beanDefinition69)
        module.indexPrimaryType(instanceFactory69)
        run {
            module.indexSecondaryTypes(instanceFactory69)
        }
        KoinDefinition(module, instanceFactory69)
        val definition70 = AutoCutMusicHelperDefinition
        val scopeQualifier70 = StringQualifier("_root_")
        val secondaryTypes70 = emptyList<KClass<*>>()
        // AutoCutMusicHelper is the last singleton indexed by this method. It follows the same
        // steps: a BeanDefinition, a SingleInstanceFactory, a primary index and then the secondary
        // index with an empty list.
        val beanDefinition70 = BeanDefinition(scopeQualifier70, AutoCutMusicHelper::class, null, definition70, Kind.Singleton, secondaryTypes70)
        val instanceFactory70 = SingleInstanceFactory(beanDefinition70)
        module.indexPrimaryType(instanceFactory70)
        run {
            module.indexSecondaryTypes(instanceFactory70)
        }
        KoinDefinition(module, instanceFactory70)
    }
}
