/*
 * Koin definition that assembles a VideoCreationViewModel entirely from the scope. It looks up
 * each of the view model's twenty-seven collaborators with scope.get, mostly by type alone, and
 * uses named qualifiers where several beans share a type: two MediaDataGalleryValidator beans and
 * two ContentFeatureProvider beans. Every lookup runs before the constructor, so a dependency
 * missing from the scope makes scope.get throw and no view model is built.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.ext.ExternalLogListener
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.PublishManager
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver
import com.fenriro.sdk.ve.flow.session.SessionManager
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.MusicEditorLauncher
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object VideoCreationViewModelDefinition : Function2<Scope, ParametersHolder, VideoCreationViewModel> {
    /**
     * The parameters argument is never read, so values passed at injection time have no effect on
     * the resulting view model.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): VideoCreationViewModel {
        // The Android Context is resolved like any other bean, so the Koin application must have a
        // Context registered for this lookup to succeed.
        val androidContext = scope.get<Context>()
        val mediaContentObserver = scope.get<MediaContentObserver>()
        val editorConfig = scope.get<EditorConfig>()
        val exportFlowManager = scope.get<ExportFlowManager>()
        val effectsRepository = scope.get<EffectsRepository>()
        val coverProvider = scope.get<CoverProvider>()
        val exportParams = scope.get<ExportParamsHolder>()
        val editorSessionHelper = scope.get<EditorSessionHelper>()
        val sdkCompatibilityDetector = scope.get<SDKCompatibilityDetector>()
        val publishManager = scope.get<PublishManager>()
        val musicEditorLauncher = scope.get<MusicEditorLauncher>()
        val audioTrackHolder = scope.get<AudioTrackHolder>()
        // The qualifier chooses between validator beans of the same type; without named(...) Koin
        // would look for an unqualified MediaDataGalleryValidator instead.
        val videoDataValidator = scope.get<MediaDataGalleryValidator>(named("videoDataValidator"))
        val imageDataValidator = scope.get<MediaDataGalleryValidator>(named("imageDataValidator"))
        val confirmationDialogProvider = scope.get<ConfirmationDialogProvider>()
        val loadingDialogProvider = scope.get<LoadingDialogProvider>()
        val draftManager = scope.get<DraftManager>()
        // Generic arguments are erased at runtime and Koin keys beans by class, so this provider
        // and the List<Uri> one below are told apart only by their qualifier names.
        val draftsContentProvider = scope.get<ContentFeatureProvider<Draft, FragmentActivity>>(named("draftsContentProvider"))
        val sessionManager = scope.get<SessionManager>()
        val imageToVideoMaker = scope.get<ImageToVideoMaker>()
        val thumbCollectorsCache = scope.get<ThumbCollectorsCache>()
        val videoPlayerProvider = scope.get<VideoPlayerProvider>()
        val externalDraftInterceptor = scope.get<ExternalDraftInterceptor>()
        val captionsApiService = scope.get<CaptionsApiService>()
        val externalSdkAnalyticsDispatcher = scope.get<ExternalSdkAnalyticsDispatcher>()
        // Resolved by the openFromGalleryMediaDataProvider qualifier; the List<Uri> type argument
        // alone cannot separate it from the drafts provider.
        val openFromGalleryMediaDataProvider =
            scope.get<ContentFeatureProvider<List<Uri>, FragmentActivity>>(named("openFromGalleryMediaDataProvider"))
        val externalLogListener = scope.get<ExternalLogListener>()
        // Arguments are positional and follow the constructor's order rather than the lookup order
        // above; the two validators share a type, as do the two content providers, so swapping
        // either pair would still compile.
        return VideoCreationViewModel(
            androidContext,
            mediaContentObserver,
            editorConfig,
            coverProvider,
            exportParams,
            musicEditorLauncher,
            exportFlowManager,
            effectsRepository,
            editorSessionHelper,
            sdkCompatibilityDetector,
            audioTrackHolder,
            videoDataValidator,
            imageDataValidator,
            publishManager,
            confirmationDialogProvider,
            loadingDialogProvider,
            draftManager,
            draftsContentProvider,
            sessionManager,
            imageToVideoMaker,
            thumbCollectorsCache,
            videoPlayerProvider,
            externalDraftInterceptor,
            captionsApiService,
            externalSdkAnalyticsDispatcher,
            openFromGalleryMediaDataProvider,
            externalLogListener
        )
    }
}
