package com.fenriro.sdk.veui.di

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
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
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
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel
import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel
import com.fenriro.sdk.veui.ui.drafts.DraftsViewModel
import com.fenriro.sdk.veui.ui.editing.AdjustTrackHelper
import com.fenriro.sdk.veui.ui.editing.CaptionsViewModel
import com.fenriro.sdk.veui.ui.editing.ExportHelper
import com.fenriro.sdk.veui.ui.editing.TextHelper
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import com.fenriro.sdk.veui.ui.editing.VideoTimeline
import com.fenriro.sdk.veui.ui.editing.VoiceRecorderHelper
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel
import com.fenriro.sdk.veui.ui.editor.v2.VideoPreviewV2ViewModel
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoViewModel
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import com.fenriro.sdk.veui.ui.sharing.VideoSharingViewModel
import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel
import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel

import java.util.Comparator

import kotlin.collections.emptyList

import unnamed.cc7
import unnamed.ho2
import unnamed.n30
import unnamed.n94
import unnamed.on7
import unnamed.t65
import unnamed.v84
import unnamed.vh6

/**
 * Dependency definitions of the video editor UI module. Singletons are indexed and, when the
 * module asks for it, also prepared for creation at start; factories are only indexed.
 */
internal object VeUiSdkModuleDefinition : (t65) -> Unit {
    /**
     * Of the 83 entries below, 58 are of kind Singleton and reach module.g whenever module.e()
     * returns true. The other 25 are of kind Factory and never reach module.g, whatever module.e()
     * returns. Every entry, of either kind, passes through module.f and then n94, in that order.
     */
    override fun invoke(p1: t65) {
        val module = p1

        with(module) {
            // Local names run one behind the object numbers. definition holds
            // VeUiSdkModuleDefinition1, and definitionK holds VeUiSdkModuleDefinition(K+1), so
            // definition36 is VeUiSdkModuleDefinition37, the Comparator entry. instanceFactoryK
            // follows definitionK. Each definition object is used by exactly one entry, so adding
            // an entry in the middle shifts none of the others.
            val definition = VeUiSdkModuleDefinition1
            // Throughout this block an entry of kind v84.Singleton is always wrapped in on7, and
            // one of kind v84.Factory is always wrapped in ho2. When an entry switches kind,
            // change the wrapper and the module.g check with it, or the entry will mix one kind's
            // wrapper with the other's steps.
            val instanceFactory = on7(
                n30(
                    cc7.e.a(),
                    LoadingDialogProvider::class,
                    null,
                    definition,
                    v84.Singleton,
                    emptyList()
                )
            )
            // module.f runs before the module.e() check, so a singleton is handed to module.f even
            // when the check fails. Only the module.g step is conditional.
            module.f(instanceFactory)
            if (module.e()) {
                module.g(instanceFactory)
            }
            // n94 is always the last call for an entry. It runs after module.f and, for
            // singletons, after any module.g call, so moving it earlier changes the order that n94
            // sees.
            n94(module, instanceFactory)

            val definition1 = VeUiSdkModuleDefinition2
            // ImageLoader is of kind Factory. Like every ho2-wrapped entry, it goes from module.f
            // straight to n94 with no module.e() check in between.
            val instanceFactory1 = ho2(
                n30(
                    cc7.e.a(),
                    ImageLoader::class,
                    null,
                    definition1,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory1)
            n94(module, instanceFactory1)

            // Three entries are registered against Long::class: taskDelayMs,
            // slideShowSourceVideoDurationMs and minVideoSourceDuration. Their qualifier strings
            // are the only thing that tells them apart, since class, wrapper and kind are the same
            // for all three. Each string must stay unique among them, and it must match exactly,
            // including case, wherever the value is requested by name.
            val named = vh6.b("taskDelayMs")
            val definition2 = VeUiSdkModuleDefinition3
            val instanceFactory2 = on7(
                n30(
                    cc7.e.a(),
                    Long::class,
                    named,
                    definition2,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory2)
            if (module.e()) {
                module.g(instanceFactory2)
            }
            n94(module, instanceFactory2)

            val named1 = vh6.b("slideShowSourceVideoDurationMs")
            val definition3 = VeUiSdkModuleDefinition4
            val instanceFactory3 = on7(
                n30(
                    cc7.e.a(),
                    Long::class,
                    named1,
                    definition3,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory3)
            if (module.e()) {
                module.g(instanceFactory3)
            }
            n94(module, instanceFactory3)

            // EditorConfig is an unqualified singleton. Any second EditorConfig entry would need a
            // qualifier to be told apart from this one.
            val definition4 = VeUiSdkModuleDefinition5
            val instanceFactory4 = on7(
                n30(
                    cc7.e.a(),
                    EditorConfig::class,
                    null,
                    definition4,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory4)
            if (module.e()) {
                module.g(instanceFactory4)
            }
            n94(module, instanceFactory4)

            // AudioPlayer is of kind Factory, so each request gets a separate instance. The other
            // entries here with player-related names, MusicPlaybackParams and
            // VideoPlayerStateHelper, are singletons.
            val definition5 = VeUiSdkModuleDefinition6
            val instanceFactory5 = ho2(
                n30(
                    cc7.e.a(),
                    AudioPlayer::class,
                    null,
                    definition5,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory5)
            n94(module, instanceFactory5)

            val definition6 = VeUiSdkModuleDefinition7
            val instanceFactory6 = on7(
                n30(
                    cc7.e.a(),
                    EditorSessionHelper::class,
                    null,
                    definition6,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory6)
            if (module.e()) {
                module.g(instanceFactory6)
            }
            n94(module, instanceFactory6)

            val definition7 = VeUiSdkModuleDefinition8
            val instanceFactory7 = on7(
                n30(
                    cc7.e.a(),
                    SessionParamsProvider::class,
                    null,
                    definition7,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory7)
            if (module.e()) {
                module.g(instanceFactory7)
            }
            n94(module, instanceFactory7)

            val definition8 = VeUiSdkModuleDefinition9
            val instanceFactory8 = on7(
                n30(
                    cc7.e.a(),
                    EditorMediaContentLoader::class,
                    null,
                    definition8,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory8)
            if (module.e()) {
                module.g(instanceFactory8)
            }
            n94(module, instanceFactory8)

            val definition9 = VeUiSdkModuleDefinition10
            val instanceFactory9 = on7(
                n30(
                    cc7.e.a(),
                    MediaContentChangeListener::class,
                    null,
                    definition9,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory9)
            if (module.e()) {
                module.g(instanceFactory9)
            }
            n94(module, instanceFactory9)

            val definition10 = VeUiSdkModuleDefinition11
            val instanceFactory10 = on7(
                n30(
                    cc7.e.a(),
                    LastMediaResourceProvider::class,
                    null,
                    definition10,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory10)
            if (module.e()) {
                module.g(instanceFactory10)
            }
            n94(module, instanceFactory10)

            val definition11 = VeUiSdkModuleDefinition12
            val instanceFactory11 = on7(
                n30(
                    cc7.e.a(),
                    SimpleMediaDataProvider::class,
                    null,
                    definition11,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory11)
            if (module.e()) {
                module.g(instanceFactory11)
            }
            n94(module, instanceFactory11)

            // FeatureDurationConfigProvider is of kind Factory, while AutoCutMusicHelper later in
            // the module is a singleton.
            val definition12 = VeUiSdkModuleDefinition13
            val instanceFactory12 = ho2(
                n30(
                    cc7.e.a(),
                    FeatureDurationConfigProvider::class,
                    null,
                    definition12,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory12)
            n94(module, instanceFactory12)

            val named2 = vh6.b("minVideoSourceDuration")
            val definition13 = VeUiSdkModuleDefinition14
            val instanceFactory13 = on7(
                n30(
                    cc7.e.a(),
                    Long::class,
                    named2,
                    definition13,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory13)
            if (module.e()) {
                module.g(instanceFactory13)
            }
            n94(module, instanceFactory13)

            // Four ContentFeatureProvider singletons follow: musicTrackProvider,
            // recommendedSoundsMusicTrackProvider, mediaDataProvider and
            // openFromGalleryMediaDataProvider. They share class and kind, so the qualifier string
            // is their only distinguishing key. Giving two of them the same string, or dropping a
            // string, leaves them indistinguishable by class and name.
            val named3 = vh6.b("musicTrackProvider")
            val definition14 = VeUiSdkModuleDefinition15
            val instanceFactory14 = on7(
                n30(
                    cc7.e.a(),
                    ContentFeatureProvider::class,
                    named3,
                    definition14,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory14)
            if (module.e()) {
                module.g(instanceFactory14)
            }
            n94(module, instanceFactory14)

            val named4 = vh6.b("recommendedSoundsMusicTrackProvider")
            val definition15 = VeUiSdkModuleDefinition16
            val instanceFactory15 = on7(
                n30(
                    cc7.e.a(),
                    ContentFeatureProvider::class,
                    named4,
                    definition15,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory15)
            if (module.e()) {
                module.g(instanceFactory15)
            }
            n94(module, instanceFactory15)

            val named5 = vh6.b("mediaDataProvider")
            val definition16 = VeUiSdkModuleDefinition17
            val instanceFactory16 = on7(
                n30(
                    cc7.e.a(),
                    ContentFeatureProvider::class,
                    named5,
                    definition16,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory16)
            if (module.e()) {
                module.g(instanceFactory16)
            }
            n94(module, instanceFactory16)

            val named6 = vh6.b("openFromGalleryMediaDataProvider")
            val definition17 = VeUiSdkModuleDefinition18
            val instanceFactory17 = on7(
                n30(
                    cc7.e.a(),
                    ContentFeatureProvider::class,
                    named6,
                    definition17,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory17)
            if (module.e()) {
                module.g(instanceFactory17)
            }
            n94(module, instanceFactory17)

            // String::class with the qualifier giphyRating is the only String entry in this
            // module. Its qualifier is still its sole key beyond the class itself.
            val named7 = vh6.b("giphyRating")
            val definition18 = VeUiSdkModuleDefinition19
            val instanceFactory18 = on7(
                n30(
                    cc7.e.a(),
                    String::class,
                    named7,
                    definition18,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory18)
            if (module.e()) {
                module.g(instanceFactory18)
            }
            n94(module, instanceFactory18)

            val definition19 = VeUiSdkModuleDefinition20
            val instanceFactory19 = on7(
                n30(
                    cc7.e.a(),
                    StickerLoader::class,
                    null,
                    definition19,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory19)
            if (module.e()) {
                module.g(instanceFactory19)
            }
            n94(module, instanceFactory19)

            val definition20 = VeUiSdkModuleDefinition21
            val instanceFactory20 = on7(
                n30(
                    cc7.e.a(),
                    InterestLoader::class,
                    null,
                    definition20,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory20)
            if (module.e()) {
                module.g(instanceFactory20)
            }
            n94(module, instanceFactory20)

            // The key is the nested type InternalSdkAnalytics.InternalAnalyticsReporter, not the
            // outer InternalSdkAnalytics. This is a Factory entry, so it never reaches module.g.
            val definition21 = VeUiSdkModuleDefinition22
            val instanceFactory21 = ho2(
                n30(
                    cc7.e.a(),
                    InternalSdkAnalytics.InternalAnalyticsReporter::class,
                    null,
                    definition21,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory21)
            n94(module, instanceFactory21)

            val definition22 = VeUiSdkModuleDefinition23
            val instanceFactory22 = on7(
                n30(
                    cc7.e.a(),
                    TextOnVideoTypefaceProvider::class,
                    null,
                    definition22,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory22)
            if (module.e()) {
                module.g(instanceFactory22)
            }
            n94(module, instanceFactory22)

            val definition23 = VeUiSdkModuleDefinition24
            val instanceFactory23 = on7(
                n30(
                    cc7.e.a(),
                    TextOnVideoColorProvider::class,
                    null,
                    definition23,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory23)
            if (module.e()) {
                module.g(instanceFactory23)
            }
            n94(module, instanceFactory23)

            val definition24 = VeUiSdkModuleDefinition25
            val instanceFactory24 = on7(
                n30(
                    cc7.e.a(),
                    InteractionOnVideoAppearanceParamsProvider::class,
                    null,
                    definition24,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory24)
            if (module.e()) {
                module.g(instanceFactory24)
            }
            n94(module, instanceFactory24)

            val definition25 = VeUiSdkModuleDefinition26
            val instanceFactory25 = on7(
                n30(
                    cc7.e.a(),
                    ColorGenerator::class,
                    null,
                    definition25,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory25)
            if (module.e()) {
                module.g(instanceFactory25)
            }
            n94(module, instanceFactory25)

            val definition26 = VeUiSdkModuleDefinition27
            val instanceFactory26 = on7(
                n30(
                    cc7.e.a(),
                    EditorEffects::class,
                    null,
                    definition26,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory26)
            if (module.e()) {
                module.g(instanceFactory26)
            }
            n94(module, instanceFactory26)

            val definition27 = VeUiSdkModuleDefinition28
            val instanceFactory27 = on7(
                n30(
                    cc7.e.a(),
                    VibrationManager::class,
                    null,
                    definition27,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory27)
            if (module.e()) {
                module.g(instanceFactory27)
            }
            n94(module, instanceFactory27)

            // ImageConverter and the IBlur entry below are both of kind Factory and unqualified.
            // They never reach module.g.
            val definition28 = VeUiSdkModuleDefinition29
            val instanceFactory28 = ho2(
                n30(
                    cc7.e.a(),
                    ImageConverter::class,
                    null,
                    definition28,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory28)
            n94(module, instanceFactory28)

            val definition29 = VeUiSdkModuleDefinition30
            val instanceFactory29 = ho2(
                n30(
                    cc7.e.a(),
                    IBlur::class,
                    null,
                    definition29,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory29)
            n94(module, instanceFactory29)

            val definition30 = VeUiSdkModuleDefinition31
            val instanceFactory30 = on7(
                n30(
                    cc7.e.a(),
                    SessionSerializer::class,
                    null,
                    definition30,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory30)
            if (module.e()) {
                module.g(instanceFactory30)
            }
            n94(module, instanceFactory30)

            val definition31 = VeUiSdkModuleDefinition32
            val instanceFactory31 = on7(
                n30(
                    cc7.e.a(),
                    ConfirmationDialogProvider::class,
                    null,
                    definition31,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory31)
            if (module.e()) {
                module.g(instanceFactory31)
            }
            n94(module, instanceFactory31)

            val definition32 = VeUiSdkModuleDefinition33
            val instanceFactory32 = on7(
                n30(
                    cc7.e.a(),
                    MusicPlaybackParams::class,
                    null,
                    definition32,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory32)
            if (module.e()) {
                module.g(instanceFactory32)
            }
            n94(module, instanceFactory32)

            // This is one of two DurationFormatter singletons. galleryDurationFormatter and
            // draftDurationFormatter share the class and are separated only by these strings.
            val named8 = vh6.b("galleryDurationFormatter")
            val definition33 = VeUiSdkModuleDefinition34
            val instanceFactory33 = on7(
                n30(
                    cc7.e.a(),
                    DurationFormatter::class,
                    named8,
                    definition33,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory33)
            if (module.e()) {
                module.g(instanceFactory33)
            }
            n94(module, instanceFactory33)

            // This is the DurationFormatter qualified as draftDurationFormatter. It has the same
            // class and kind as galleryDurationFormatter above, and uses its own definition
            // object.
            val named9 = vh6.b("draftDurationFormatter")
            val definition34 = VeUiSdkModuleDefinition35
            val instanceFactory34 = on7(
                n30(
                    cc7.e.a(),
                    DurationFormatter::class,
                    named9,
                    definition34,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory34)
            if (module.e()) {
                module.g(instanceFactory34)
            }
            n94(module, instanceFactory34)

            val definition35 = VeUiSdkModuleDefinition36
            val instanceFactory35 = on7(
                n30(
                    cc7.e.a(),
                    TrackDataValidator::class,
                    null,
                    definition35,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory35)
            if (module.e()) {
                module.g(instanceFactory35)
            }
            n94(module, instanceFactory35)

            // Comparator::class is a class literal with no type argument, so the element type of
            // the comparator plays no part in this key. This is the only Comparator entry in the
            // module, it has no qualifier, and as a Factory it produces a new instance per
            // request.
            val definition36 = VeUiSdkModuleDefinition37
            val instanceFactory36 = ho2(
                n30(
                    cc7.e.a(),
                    Comparator::class,
                    null,
                    definition36,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory36)
            n94(module, instanceFactory36)

            // Equalizer is of kind Factory, while FFmpegAudioProcessor further down is a
            // singleton. The two audio entries therefore differ in lifetime.
            val definition37 = VeUiSdkModuleDefinition38
            val instanceFactory37 = ho2(
                n30(
                    cc7.e.a(),
                    Equalizer::class,
                    null,
                    definition37,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory37)
            n94(module, instanceFactory37)

            // ViewProvider is registered only under thumbAnimationView, as a Factory. Each request
            // yields a new instance rather than one shared object.
            val named10 = vh6.b("thumbAnimationView")
            val definition38 = VeUiSdkModuleDefinition39
            val instanceFactory38 = ho2(
                n30(
                    cc7.e.a(),
                    ViewProvider::class,
                    named10,
                    definition38,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory38)
            n94(module, instanceFactory38)

            // DraftConfig is of kind Factory, while the draft name and dialog entries around it
            // differ. DraftNameGenerator is also a Factory, but the draftOptionsDialog provider is
            // a singleton.
            val definition39 = VeUiSdkModuleDefinition40
            val instanceFactory39 = ho2(
                n30(
                    cc7.e.a(),
                    DraftConfig::class,
                    null,
                    definition39,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory39)
            n94(module, instanceFactory39)

            // PlayerScaleType is keyed by editorVideoScaleType and is of kind Factory, so the
            // value is produced again on every request instead of being kept.
            val named11 = vh6.b("editorVideoScaleType")
            val definition40 = VeUiSdkModuleDefinition41
            val instanceFactory40 = ho2(
                n30(
                    cc7.e.a(),
                    PlayerScaleType::class,
                    named11,
                    definition40,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory40)
            n94(module, instanceFactory40)

            val definition41 = VeUiSdkModuleDefinition42
            val instanceFactory41 = on7(
                n30(
                    cc7.e.a(),
                    RepeatedAudioMaker::class,
                    null,
                    definition41,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory41)
            if (module.e()) {
                module.g(instanceFactory41)
            }
            n94(module, instanceFactory41)

            // This is one of two PopUpDialogProvider singletons. It is told apart from
            // draftOptionsDialog below only by its qualifier string.
            val named12 = vh6.b("editorBackDialog")
            val definition42 = VeUiSdkModuleDefinition43
            val instanceFactory42 = on7(
                n30(
                    cc7.e.a(),
                    PopUpDialogProvider::class,
                    named12,
                    definition42,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory42)
            if (module.e()) {
                module.g(instanceFactory42)
            }
            n94(module, instanceFactory42)

            val definition43 = VeUiSdkModuleDefinition44
            val instanceFactory43 = on7(
                n30(
                    cc7.e.a(),
                    CoverProvider::class,
                    null,
                    definition43,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory43)
            if (module.e()) {
                module.g(instanceFactory43)
            }
            n94(module, instanceFactory43)

            val definition44 = VeUiSdkModuleDefinition45
            val instanceFactory44 = on7(
                n30(
                    cc7.e.a(),
                    EffectsRepository::class,
                    null,
                    definition44,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory44)
            if (module.e()) {
                module.g(instanceFactory44)
            }
            n94(module, instanceFactory44)

            val definition45 = VeUiSdkModuleDefinition46
            val instanceFactory45 = on7(
                n30(
                    cc7.e.a(),
                    VoiceRecorder::class,
                    null,
                    definition45,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory45)
            if (module.e()) {
                module.g(instanceFactory45)
            }
            n94(module, instanceFactory45)

            // This is the second PopUpDialogProvider, qualified as draftOptionsDialog. The two
            // dialog entries differ in their definition object and their qualifier, not in class
            // or kind.
            val named13 = vh6.b("draftOptionsDialog")
            val definition46 = VeUiSdkModuleDefinition47
            val instanceFactory46 = on7(
                n30(
                    cc7.e.a(),
                    PopUpDialogProvider::class,
                    named13,
                    definition46,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory46)
            if (module.e()) {
                module.g(instanceFactory46)
            }
            n94(module, instanceFactory46)

            // DraftNameGenerator is of kind Factory, so it is the only entry in the draft-related
            // group that produces a new instance per request, next to the DraftConfig factory
            // above.
            val definition47 = VeUiSdkModuleDefinition48
            val instanceFactory47 = ho2(
                n30(
                    cc7.e.a(),
                    DraftNameGenerator::class,
                    null,
                    definition47,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory47)
            n94(module, instanceFactory47)

            // GiphyApiService and CaptionsApiService are both unqualified singletons. Each is the
            // only entry of its class in this module.
            val definition48 = VeUiSdkModuleDefinition49
            val instanceFactory48 = on7(
                n30(
                    cc7.e.a(),
                    GiphyApiService::class,
                    null,
                    definition48,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory48)
            if (module.e()) {
                module.g(instanceFactory48)
            }
            n94(module, instanceFactory48)

            val definition49 = VeUiSdkModuleDefinition50
            val instanceFactory49 = on7(
                n30(
                    cc7.e.a(),
                    ExportParamsHolder::class,
                    null,
                    definition49,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory49)
            if (module.e()) {
                module.g(instanceFactory49)
            }
            n94(module, instanceFactory49)

            val definition50 = VeUiSdkModuleDefinition51
            val instanceFactory50 = on7(
                n30(
                    cc7.e.a(),
                    StickerKeyProvider::class,
                    null,
                    definition50,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory50)
            if (module.e()) {
                module.g(instanceFactory50)
            }
            n94(module, instanceFactory50)

            val definition51 = VeUiSdkModuleDefinition52
            val instanceFactory51 = on7(
                n30(
                    cc7.e.a(),
                    GifPickerConfigurations::class,
                    null,
                    definition51,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory51)
            if (module.e()) {
                module.g(instanceFactory51)
            }
            n94(module, instanceFactory51)

            // EditorSessionProvider and VideoTrimmerSessionProvider are separate classes, each
            // registered once as an unqualified singleton.
            val definition52 = VeUiSdkModuleDefinition53
            val instanceFactory52 = on7(
                n30(
                    cc7.e.a(),
                    EditorSessionProvider::class,
                    null,
                    definition52,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory52)
            if (module.e()) {
                module.g(instanceFactory52)
            }
            n94(module, instanceFactory52)

            val definition53 = VeUiSdkModuleDefinition54
            val instanceFactory53 = on7(
                n30(
                    cc7.e.a(),
                    VideoTrimmerSessionProvider::class,
                    null,
                    definition53,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory53)
            if (module.e()) {
                module.g(instanceFactory53)
            }
            n94(module, instanceFactory53)

            val definition54 = VeUiSdkModuleDefinition55
            val instanceFactory54 = on7(
                n30(
                    cc7.e.a(),
                    ThumbCollectorsCache::class,
                    null,
                    definition54,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory54)
            if (module.e()) {
                module.g(instanceFactory54)
            }
            n94(module, instanceFactory54)

            val definition55 = VeUiSdkModuleDefinition56
            val instanceFactory55 = on7(
                n30(
                    cc7.e.a(),
                    ThumbAspectProvider::class,
                    null,
                    definition55,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory55)
            if (module.e()) {
                module.g(instanceFactory55)
            }
            n94(module, instanceFactory55)

            val definition56 = VeUiSdkModuleDefinition57
            val instanceFactory56 = on7(
                n30(
                    cc7.e.a(),
                    TrimmerActionsProvider::class,
                    null,
                    definition56,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory56)
            if (module.e()) {
                module.g(instanceFactory56)
            }
            n94(module, instanceFactory56)

            val definition57 = VeUiSdkModuleDefinition58
            val instanceFactory57 = on7(
                n30(
                    cc7.e.a(),
                    SharingActionHandler::class,
                    null,
                    definition57,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory57)
            if (module.e()) {
                module.g(instanceFactory57)
            }
            n94(module, instanceFactory57)

            // VideoTrimmerViewModel through AutoCutViewModel are eight view model entries, all of
            // kind Factory wrapped in ho2. None of them is passed to module.g, so none is created
            // ahead of use by this module.
            val definition58 = VeUiSdkModuleDefinition59
            val instanceFactory58 = ho2(
                n30(
                    cc7.e.a(),
                    VideoTrimmerViewModel::class,
                    null,
                    definition58,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory58)
            n94(module, instanceFactory58)

            val definition59 = VeUiSdkModuleDefinition60
            val instanceFactory59 = ho2(
                n30(
                    cc7.e.a(),
                    EditorViewModel::class,
                    null,
                    definition59,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory59)
            n94(module, instanceFactory59)

            val definition60 = VeUiSdkModuleDefinition61
            val instanceFactory60 = ho2(
                n30(
                    cc7.e.a(),
                    CoverImageViewModel::class,
                    null,
                    definition60,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory60)
            n94(module, instanceFactory60)

            val definition61 = VeUiSdkModuleDefinition62
            val instanceFactory61 = ho2(
                n30(
                    cc7.e.a(),
                    EditorStickersViewModel::class,
                    null,
                    definition61,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory61)
            n94(module, instanceFactory61)

            val definition62 = VeUiSdkModuleDefinition63
            val instanceFactory62 = ho2(
                n30(
                    cc7.e.a(),
                    InteractionOnVideoViewModel::class,
                    null,
                    definition62,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory62)
            n94(module, instanceFactory62)

            val definition63 = VeUiSdkModuleDefinition64
            val instanceFactory63 = ho2(
                n30(
                    cc7.e.a(),
                    DraftsViewModel::class,
                    null,
                    definition63,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory63)
            n94(module, instanceFactory63)

            val definition64 = VeUiSdkModuleDefinition65
            val instanceFactory64 = ho2(
                n30(
                    cc7.e.a(),
                    VideoSharingViewModel::class,
                    null,
                    definition64,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory64)
            n94(module, instanceFactory64)

            val definition65 = VeUiSdkModuleDefinition66
            val instanceFactory65 = ho2(
                n30(
                    cc7.e.a(),
                    AutoCutViewModel::class,
                    null,
                    definition65,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory65)
            n94(module, instanceFactory65)

            // CaptionsApiService and CaptionsLoader are consecutive singletons, while
            // CaptionsViewModel further down is a Factory.
            val definition66 = VeUiSdkModuleDefinition67
            val instanceFactory66 = on7(
                n30(
                    cc7.e.a(),
                    CaptionsApiService::class,
                    null,
                    definition66,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory66)
            if (module.e()) {
                module.g(instanceFactory66)
            }
            n94(module, instanceFactory66)

            val definition67 = VeUiSdkModuleDefinition68
            val instanceFactory67 = on7(
                n30(
                    cc7.e.a(),
                    CaptionsLoader::class,
                    null,
                    definition67,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory67)
            if (module.e()) {
                module.g(instanceFactory67)
            }
            n94(module, instanceFactory67)

            // FFmpegAudioProcessor is a singleton, so it is handed to module.g when module.e() is
            // true, unlike the Equalizer factory.
            val definition68 = VeUiSdkModuleDefinition69
            val instanceFactory68 = on7(
                n30(
                    cc7.e.a(),
                    FFmpegAudioProcessor::class,
                    null,
                    definition68,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory68)
            if (module.e()) {
                module.g(instanceFactory68)
            }
            n94(module, instanceFactory68)

            val definition69 = VeUiSdkModuleDefinition70
            val instanceFactory69 = on7(
                n30(
                    cc7.e.a(),
                    AdvancedAudioVolumeParamsProvider::class,
                    null,
                    definition69,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory69)
            if (module.e()) {
                module.g(instanceFactory69)
            }
            n94(module, instanceFactory69)

            val definition70 = VeUiSdkModuleDefinition71
            val instanceFactory70 = on7(
                n30(
                    cc7.e.a(),
                    AutoCutMusicHelper::class,
                    null,
                    definition70,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory70)
            if (module.e()) {
                module.g(instanceFactory70)
            }
            n94(module, instanceFactory70)

            // VideoEditorV2ViewModel, CaptionsViewModel and VideoPreviewV2ViewModel follow the
            // same factory pattern as the other view models. That brings the total to eleven view
            // model entries, none of them singletons.
            val definition71 = VeUiSdkModuleDefinition72
            val instanceFactory71 = ho2(
                n30(
                    cc7.e.a(),
                    VideoEditorV2ViewModel::class,
                    null,
                    definition71,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory71)
            n94(module, instanceFactory71)

            val definition72 = VeUiSdkModuleDefinition73
            val instanceFactory72 = ho2(
                n30(
                    cc7.e.a(),
                    CaptionsViewModel::class,
                    null,
                    definition72,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory72)
            n94(module, instanceFactory72)

            val definition73 = VeUiSdkModuleDefinition74
            val instanceFactory73 = ho2(
                n30(
                    cc7.e.a(),
                    VideoPreviewV2ViewModel::class,
                    null,
                    definition73,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory73)
            n94(module, instanceFactory73)

            // The editing helpers TextHelper, VideoTimeline, VoiceRecorderHelper,
            // VideoPlayerStateHelper, AdjustTrackHelper and TimelineManager are singletons. They
            // reach module.g when module.e() is true.
            val definition74 = VeUiSdkModuleDefinition75
            val instanceFactory74 = on7(
                n30(
                    cc7.e.a(),
                    TextHelper::class,
                    null,
                    definition74,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory74)
            if (module.e()) {
                module.g(instanceFactory74)
            }
            n94(module, instanceFactory74)

            val definition75 = VeUiSdkModuleDefinition76
            val instanceFactory75 = on7(
                n30(
                    cc7.e.a(),
                    VideoTimeline::class,
                    null,
                    definition75,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory75)
            if (module.e()) {
                module.g(instanceFactory75)
            }
            n94(module, instanceFactory75)

            val definition76 = VeUiSdkModuleDefinition77
            val instanceFactory76 = on7(
                n30(
                    cc7.e.a(),
                    VoiceRecorderHelper::class,
                    null,
                    definition76,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory76)
            if (module.e()) {
                module.g(instanceFactory76)
            }
            n94(module, instanceFactory76)

            val definition77 = VeUiSdkModuleDefinition78
            val instanceFactory77 = on7(
                n30(
                    cc7.e.a(),
                    VideoPlayerStateHelper::class,
                    null,
                    definition77,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory77)
            if (module.e()) {
                module.g(instanceFactory77)
            }
            n94(module, instanceFactory77)

            val definition78 = VeUiSdkModuleDefinition79
            val instanceFactory78 = on7(
                n30(
                    cc7.e.a(),
                    AdjustTrackHelper::class,
                    null,
                    definition78,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory78)
            if (module.e()) {
                module.g(instanceFactory78)
            }
            n94(module, instanceFactory78)

            // ExportHelper sits among singleton helpers but is of kind Factory and wrapped in ho2.
            // It skips the module.g step that its neighbours take.
            val definition79 = VeUiSdkModuleDefinition80
            val instanceFactory79 = ho2(
                n30(
                    cc7.e.a(),
                    ExportHelper::class,
                    null,
                    definition79,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory79)
            n94(module, instanceFactory79)

            val definition80 = VeUiSdkModuleDefinition81
            val instanceFactory80 = on7(
                n30(
                    cc7.e.a(),
                    TimelineManager::class,
                    null,
                    definition80,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory80)
            if (module.e()) {
                module.g(instanceFactory80)
            }
            n94(module, instanceFactory80)

            // ThumbsHelper is also a Factory amid singleton helpers, in contrast to
            // ThumbCollectorsCache and ThumbAspectProvider, which are singletons.
            val definition81 = VeUiSdkModuleDefinition82
            val instanceFactory81 = ho2(
                n30(
                    cc7.e.a(),
                    ThumbsHelper::class,
                    null,
                    definition81,
                    v84.Factory,
                    emptyList()
                )
            )
            module.f(instanceFactory81)
            n94(module, instanceFactory81)

            // This is the last entry and the only TimelineViewProvider here, yet it carries the
            // qualifier videoEditingEffectTimelineViewProvider. Its key therefore includes that
            // string even though no other entry shares its class.
            val named14 = vh6.b("videoEditingEffectTimelineViewProvider")
            val definition82 = VeUiSdkModuleDefinition83
            val instanceFactory82 = on7(
                n30(
                    cc7.e.a(),
                    TimelineViewProvider::class,
                    named14,
                    definition82,
                    v84.Singleton,
                    emptyList()
                )
            )
            module.f(instanceFactory82)
            if (module.e()) {
                module.g(instanceFactory82)
            }
            n94(module, instanceFactory82)
        }
    }
}
