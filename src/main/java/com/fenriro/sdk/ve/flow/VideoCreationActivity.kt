/*
 * Single-activity host for the video creation flow. The companion builds an Intent that carries an
 * entry point plus optional videos, a PiP video, a track, a draft and extras; onCreate reads them
 * and, on a fresh start only, start() picks the first screen. Screens are fragments placed in one
 * container by open(). They report back through the callback interfaces implemented here, which
 * turn each report into further navigation or a view model call. The view model sends import
 * progress, session restore and export results as observed events, and these set viewState.
 * Permission requests remember what was asked in pendingPermissions, so the answer reaches the
 * camera or gallery consumer.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.OnDraftResultHandler
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.CameraPermissionRequestConsumer
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.ext.permissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.permissionsForCamera
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.core.ui.ext.showInfoAlertDialog
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.domain.toVideoRecordRange
import com.fenriro.sdk.ve.flow.VideoCreationViewModel.VideoImportProcess
import com.fenriro.sdk.ve.flow.databinding.ActivityVideoCreationBinding
import com.fenriro.sdk.ve.flow.session.RestoreSessionArgs
import com.fenriro.sdk.veui.data.CoverActionCallback
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.LoadingType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.OnExportHandler
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.PermissionsFragment
import com.fenriro.sdk.veui.ui.autocut.AutoCutFragment
import com.fenriro.sdk.veui.ui.autocut.AutoCutProgressDialog
import com.fenriro.sdk.veui.ui.blur.BlurEffectEditorFragment
import com.fenriro.sdk.veui.ui.cover.ExtendedCoverImageFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.v2.VideoPreviewV2Fragment
import com.fenriro.sdk.veui.ui.interaction.EditorInteractionsDialog
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoFragment
import com.fenriro.sdk.veui.ui.sharing.VideoSharingFragment
import com.fenriro.sdk.veui.ui.sticker.EditorStickersDialog
import com.fenriro.sdk.veui.ui.text.TextOnMaskFragment
import com.fenriro.sdk.veui.ui.text.TextOnVideoFragment
import com.fenriro.sdk.veui.ui.trimmer.AdvancedAudioVolumeBottomSheet
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.lang.ref.WeakReference
import kotlin.reflect.KClass
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Hosts the video creation flow: camera, gallery, trimmer, editor and their screens, drafts,
 * session restore and export. Start it with one of the companion start methods.
 */
class VideoCreationActivity : AppCompatActivity(),
    EditorFragment.OnActionCallback,
    VideoTrimmerFragment.ActionCallback,
    VideoPreviewV2Fragment.OnActionCallback,
    AutoCutFragment.OnActionCallback,
    CoverActionCallback,
    AdvancedAudioVolumeBottomSheet.AdvancedAudioVolumeCallback,
    PermissionsFragment.Callback,
    AutoCutProgressDialog.Callback,
    OnGalleryResultHandler,
    OnDraftResultHandler,
    OnObjectEffectEditorActionHandler,
    CameraFragment.OnActionCallback {

    /**
     * States the activity reports through viewState: Normal once an import or export ends, a
     * running import or export with its progress percentage, and a draft export in progress.
     */
    sealed class ViewState {
        object Normal : ViewState()
        data class ExportVideo(val progress: Int) : ViewState()
        object ExportDraft : ViewState()
        data class ImportVideo(val progress: Int) : ViewState()
    }

    /**
     * Inflated in onCreate before setContentView and before any observer runs; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var binding: ActivityVideoCreationBinding
    /**
     * Resolved lazily through Koin's viewModel delegate, so the same view model outlives
     * configuration changes while the activity is recreated.
     */
    internal val viewModel: VideoCreationViewModel by viewModel()
    /**
     * Parsed from EXTRA_ENTRY_POINT in onCreate; it is DEFAULT until then, and only the activity
     * can change it.
     */
    internal var entryPoint: EntryPoint = EntryPoint.DEFAULT
        private set

    /**
     * Starts as null, so onStop tells the view model nothing until the first state is set; every
     * assignment goes through the ViewStateObserver delegate created with this activity.
     */
    private var viewState: ViewState? by ViewStateObserver(null, this)
    /**
     * Both helpers are built on first use: the injector objects serve as the lazy initializer,
     * each created with this activity.
     */
    private val exportResultHandler by lazy(ExportResultHandlerInjector(this, null, null))
    private val mediaNavigationProcessor by lazy(MediaNavigationProcessorInjector(this, null, null))

    /**
     * Read once from the intent; if the extra is absent, recording without a mask is enabled.
     */
    private val enableRecordingWithoutMask by lazy {
        intent.getBooleanExtra(EXTRA_ENABLE_RECORDING_WITHOUT_MASK, true)
    }
    /**
     * Set when a gallery selection is handed to the import and read by openImported once the
     * import succeeds, to send the ranges to an existing trimmer, to AutoCut or to a new trimmer.
     */
    private var pendingGalleryMode = OpenGalleryMode.NORMAL
    /**
     * The last permission set requested. Answers are routed by comparing it with
     * permissionsForCamera, so any other set counts as a gallery request.
     */
    private var pendingPermissions: Array<String> = emptyArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false) // the screens take the window insets themselves
        binding = ActivityVideoCreationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The entry point must be read before the observers and start() run, because start and
        // handleRestoreSession both branch on it.
        entryPoint = EntryPoint.fromString(intent.getStringExtra(EXTRA_ENTRY_POINT))
        // The view model gets an empty Bundle when the intent has no extras.
        viewModel.onCreate(intent.extras ?: Bundle())
        observeViewModel()
        // Only a first creation picks the first screen. After recreation the FragmentManager
        // restores the screens itself, and starting again would stack a second one.
        if (savedInstanceState == null) {
            start()
        }
    }

    override fun onStop() {
        super.onStop()
        // The state is passed on at every stop; while viewState is still null, nothing is sent.
        viewState?.let { viewModel.onStop(it) }
    }

    private fun observeViewModel() {
        // A restore event is acted on only while contentIfNotHandled is non-null. The session args
        // then choose between the drafts screen, the camera, a forced restore and the restore
        // dialog.
        viewModel.sessionManager.lastSessionData.observe(this) { event ->
            event.contentIfNotHandled?.let { handleRestoreSession(it) }
        }
        // Import progress maps to ImportVideo. Success and failure both reset the state to Normal
        // before the next screen or the alert appears.
        viewModel.videoImportProcess.observe(this) { event ->
            when (val state = event.contentIfNotHandled) {
                is VideoImportProcess.InProgress -> viewState = ViewState.ImportVideo(state.progress)
                is VideoImportProcess.Success -> {
                    viewState = ViewState.Normal
                    openImported(state.videoRangeList.data)
                }
                is VideoImportProcess.Failure -> {
                    viewState = ViewState.Normal
                    // The gallery was closed for the import: with no screen left, it opens again (after the alert).
                    val reopen = { if (current<Fragment>() == null) openGallery() }
                    // A cancelled import reopens the gallery with no alert. A failed one passes
                    // reopen to showAlert, which runs it from the OK button and from back.
                    if (state.isCancelled) reopen() else showAlert(FlowAlertType.IMPORT_FAILED, reopen)
                }
                null -> {}
            }
        }
        // Every export result, progress included, goes through handleExportResult.
        viewModel.exportResultData.observe(this) { result -> handleExportResult(result) }
    }

    /**
     * A finished export passed in EXTRA_EXPORTED_SUCCESS takes precedence over the entry point and
     * opens the sharing screen. Otherwise the entry point picks the branch. CAMERA, DEFAULT and
     * any other value fall through to restoreSession, whose answer arrives later through
     * lastSessionData. For example, startFromCamera gives CAMERA, so its first screen is chosen
     * only in handleRestoreSession.
     */
    private fun start() {
        val exported = intent.getParcelableExtra<ExportResult.Success>(EXTRA_EXPORTED_SUCCESS)
        // Each array element is cast to Uri. A missing array gives an empty list, though intent()
        // always puts one, possibly empty.
        val videos = intent.getParcelableArrayExtra(EXTRA_PREDEFINED_VIDEOS)?.map { it as Uri }.orEmpty()
        when {
            exported != null -> open(VideoSharingFragment.newInstance(exported, ""), "VideoSharingFragment")
            // A draft in the intent becomes the current draft; without one, the drafts screen is
            // shown.
            entryPoint == EntryPoint.DRAFTS -> intent.getParcelableExtra<Draft>(EXTRA_DRAFT)
                ?.let { viewModel.setCurrentDraft(it, enableRecordingWithoutMask) }
                ?: addDraftsToBackStackIfNeeded()
            entryPoint == EntryPoint.TRIMMER ->
                openTrimmer(viewModel.preparePredefinedRecords(videos.toTypedArray(), entryPoint), null)
            // The editor path saves the aspect ratio of the prepared ranges before the editor
            // opens, as openTrimmer does internally.
            entryPoint == EntryPoint.EDITOR -> viewModel.preparePredefinedRecords(videos.toTypedArray(), entryPoint).let {
                viewModel.saveAspectRatio(it)
                openEditor(it)
            }
            entryPoint == EntryPoint.GALLERY -> {
                viewModel.prepareBeforeOpeningOfGallery()
                openGallery()
            }
            // Records are prepared from no videos, and the camera gets a PipConfig only when
            // EXTRA_PIP_VIDEO holds a Uri.
            entryPoint == EntryPoint.PIP -> {
                viewModel.preparePredefinedRecords(emptyArray(), entryPoint)
                openCamera(intent.getParcelableExtra<Uri>(EXTRA_PIP_VIDEO)?.let { PipConfig(it) })
            }
            else -> viewModel.restoreSession(enableRecordingWithoutMask)
        }
    }

    /**
     * An empty session starts fresh: the drafts screen for the drafts entry, the camera otherwise.
     * With forceRestore set, the session is restored at once. Otherwise the RESTORE_SESSION dialog
     * asks, and its positive, negative and back results go to the restore, discard and cancel
     * actions.
     */
    private fun handleRestoreSession(args: RestoreSessionArgs) {
        when {
            args.session.isEmpty() -> if (entryPoint.isDrafts()) addDraftsToBackStackIfNeeded() else openCamera(null)
            args.forceRestore -> RestoreSessionAction(args, this, args.session)()
            else -> viewModel.confirmationDialogProvider.show(
                WeakReference(this),
                supportFragmentManager,
                FlowAlertType.RESTORE_SESSION,
                doOnPositive = RestoreSessionAction(args, this, args.session),
                doOnNegative = RestoreSessionDiscardAction(this),
                doOnBack = RestoreSessionCancelAction(this)
            )
        }
    }

    /**
     * Drops the last session and starts a new one at the camera.
     */
    fun discardRestoreAction() {
        // The old session is dropped before the camera opens, so the camera starts on the new one.
        viewModel.discardLastSessionAndCreateNew()
        openCamera(null)
    }

    /**
     * Puts the drafts screen in the container when the flow was started from the drafts.
     */
    fun addDraftsToBackStackIfNeeded() {
        // Returns with no change unless the flow came from the drafts entry and no fragment tagged
        // DraftsFragment exists yet, so repeated calls add it only once.
        if (!entryPoint.isDrafts() || supportFragmentManager.findFragmentByTag("DraftsFragment") != null) return
        val provider = viewModel.draftsContentProvider
        val result = provider.requestContent(this, intent.extras ?: Bundle())
        // Only a RequestUi result is handed back with its intent; any other result just shows the
        // container.
        if (result is ContentFeatureProvider.Result.RequestUi) {
            provider.handleResult(WeakReference(this), result.intent, AddDraftsCompletionListener)
        }
        showFragmentContainer()
    }

    fun showFragmentContainer() {
        binding.videoCreationFragmentContainer.isVisible = true
    }

    /**
     * Cancelling the export loading screen stops the export with CANCEL; the draft export's screen
     * has no cancel action.
     */
    fun showExportLoadingScreen() = showLoading(LoadingType.EXPORT) { viewModel.stopExport(ExportStopReason.CANCEL) }

    fun showExportDraftLoadingScreen() = showLoading(LoadingType.EXPORT_DRAFT) {}

    /**
     * Cancelling the import loading screen calls cancelVideoImportProcess with true.
     */
    fun showImportLoadingScreen() = showLoading(LoadingType.IMPORT) { viewModel.cancelVideoImportProcess(true) }

    private fun showLoading(type: LoadingType, doOnCancel: () -> Unit) {
        // The blur view fades in before the loading dialog is shown over it.
        binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(true)
        viewModel.loadingDialogProvider.show(supportFragmentManager, type, doOnCancel)
    }

    private fun handleExportResult(result: ExportResult) {
        // The screen in the container hears about export events only if it implements
        // OnExportHandler.
        val exportHandler = current<OnExportHandler>()
        when (result) {
            is ExportResult.Progress -> {
                // onExportStarted fires on the first progress result only. With 0, 40 and 80
                // percent, the state is already ExportVideo from the second result on, so the
                // later results just update the percentage.
                if (viewState !is ViewState.ExportVideo) exportHandler?.onExportStarted()
                viewState = ViewState.ExportVideo(result.percentage)
                // During a background export the handler is also called with null on every
                // progress result.
                if (viewModel.provideExportInBackground) exportResultHandler.doAction(this, null)
            }
            is ExportResult.Success -> {
                viewState = ViewState.Normal
                exportHandler?.onExportFinished()
                viewModel.refreshExportFlow()
                // The current session is cleared only when the view model says this result forces
                // the flow to finish; the handler gets the result in both cases.
                if (viewModel.forceFinishAfterExport(result)) viewModel.clearCurrentSession(null)
                exportResultHandler.doAction(this, result)
            }
            is ExportResult.Error -> {
                viewState = ViewState.Normal
                exportHandler?.onExportStopped()
                viewModel.refreshExportFlow()
                showAlert(FlowAlertType.EXPORT_INTERRUPTED)
            }
            is ExportResult.Stopped -> {
                // The state is read before the reset, so ExportStoppedAction can still see what
                // was running.
                val prevState = viewState
                viewState = ViewState.Normal
                viewModel.refreshExportFlow()
                ExportStoppedAction(prevState, exportHandler)()
            }
            // Inactive changes nothing.
            ExportResult.Inactive -> {}
        }
    }

    /**
     * doOnClose runs from the positive button and from back, while the negative action never does
     * anything. Without doOnClose, all three actions do nothing and the dialog just closes.
     */
    private fun showAlert(alertType: AlertType, doOnClose: (() -> Unit)? = null) = viewModel.confirmationDialogProvider.show(
        WeakReference(this),
        supportFragmentManager,
        alertType,
        doOnPositive = doOnClose ?: ConfirmationDialogPositiveAction,
        doOnNegative = ConfirmationDialogNegativeAction,
        doOnBack = doOnClose ?: ConfirmationDialogBackAction
    )

    /**
     * The fragment currently in the container, cast to T; null when the container is empty or
     * holds another type.
     */
    private inline fun <reified T> current(): T? =
        supportFragmentManager.findFragmentById(R.id.videoCreationFragmentContainer) as? T

    /**
     * Replaces the fragment in the container under the given tag, then makes sure the container is
     * visible.
     */
    private fun open(fragment: Fragment, tag: String) {
        supportFragmentManager.replaceFragment(fragment, tag, R.id.videoCreationFragmentContainer, true)
        showFragmentContainer()
    }

    /**
     * Pops the current screen, or leaves the flow when it is the last one.
     */
    private fun navigateBack() {
        // With one back stack entry or none, the activity finishes; backing out of the only
        // screen, for example, ends the flow.
        if (supportFragmentManager.backStackEntryCount > 1) supportFragmentManager.popBackStack() else finish()
    }

    /**
     * The camera gets the audio track from the intent, the PiP config (null outside the PiP entry)
     * and the view model's intent bundle.
     */
    private fun openCamera(pipConfig: PipConfig?) = open(
        CameraFragment.newInstance(
            intent.getParcelableExtra(EXTRA_AUDIO_TRACK),
            pipConfig,
            extras = viewModel.intentBundle
        ), "CameraFragment"
    )

    /**
     * Results other than RequestUi and Content trigger nothing here. A null URI list becomes an
     * empty one, which handleGalleryResult treats as nothing chosen.
     */
    private fun openGallery() {
        val result = viewModel.requestMediaContent(this)
        // A host's own picker gives its URIs at once (Content) or through the block (RequestUi).
        if (result is ContentFeatureProvider.Result.RequestUi) {
            viewModel.handleMediaData(WeakReference(this), result.intent) { uris ->
                handleGalleryResult(OpenGalleryMode.NORMAL, uris.orEmpty())
            }
        } else if (result is ContentFeatureProvider.Result.Content) {
            handleGalleryResult(OpenGalleryMode.NORMAL, result.content.orEmpty())
        }
    }

    private fun openTrimmer(ranges: List<VideoRecordRange>, trackData: TrackData?, aspectSettings: AspectSettings? = null) {
        // If a trimmer is already in the back stack, the stack returns to it and keeps it, and the
        // passed ranges, track and aspect settings are not applied.
        if (supportFragmentManager.popBackStackImmediate("VideoTrimmerFragment", 0)) return
        // The aspect ratio is saved from the ranges before the trimmer is created.
        viewModel.saveAspectRatio(ranges)
        open(
            VideoTrimmerFragment.newInstance(VideoRangeList(ranges), trackData, false, aspectSettings, enableRecordingWithoutMask),
            "VideoTrimmerFragment"
        )
    }

    private fun openEditor(ranges: List<VideoRecordRange>) {
        // The editor session is saved first; pipApplied is true when any of the ranges has it set.
        viewModel.saveEditorSession(ranges)
        val args = EditorArgs(VideoRangeList(ranges), pipApplied = ranges.isPipApplied(), enableRecordingWithoutMask = enableRecordingWithoutMask)
        open(EditorFragment.newInstance(args), "EditorFragment")
    }

    /**
     * ADD_TO_TRIMMER hands the ranges to the existing trimmer and does nothing if there is none;
     * AUTOCUT opens AutoCut with them; every other mode opens the trimmer.
     */
    private fun openImported(ranges: List<VideoRecordRange>) = when (pendingGalleryMode) {
        OpenGalleryMode.ADD_TO_TRIMMER -> trimmerFragment?.addFromGallery(ranges) ?: Unit
        OpenGalleryMode.AUTOCUT -> open(AutoCutFragment.newInstance(VideoRangeList(ranges), false), AutoCutFragment.TAG)
        else -> openTrimmer(ranges, null)
    }

    // OnGalleryResultHandler
    override fun handleGalleryResult(mode: OpenGalleryMode, uris: List<Uri>) {
        // The gallery's back stack entries, up to and including GalleryContainer, are popped
        // before anything else.
        supportFragmentManager.popBackStack("GalleryContainer", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        when {
            // The green screen modes give the camera the first URI, or null when none was picked,
            // and start no import.
            mode == OpenGalleryMode.GREEN_SCREEN || mode == OpenGalleryMode.GREEN_SCREEN_REQUEST ->
                cameraFragment?.addGreenScreenMediaResource(uris.firstOrNull())
            // Choosing nothing ends the flow when at most one entry is on the back stack;
            // otherwise the screen below stays.
            uris.isEmpty() -> if (supportFragmentManager.backStackEntryCount <= 1) finish()
            // The import starts only when the navigation processor accepts the URIs; the mode is
            // stored first so that openImported can route the result.
            mediaNavigationProcessor.process(this, uris) -> {
                pendingGalleryMode = mode
                viewModel.processSelectedResources(uris)
            }
        }
    }

    // OnDraftResultHandler
    override fun handleCurrentDraftChanged(draft: Draft) = viewModel.setCurrentDraft(draft, enableRecordingWithoutMask)

    // CameraFragment.OnActionCallback
    override fun cameraKeepScreenOn(keep: Boolean) {
        // The window keeps the screen on only while the camera asks for it.
        if (keep) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Camera opening and overlay events need no action here.
     */
    override fun onCameraOpening(opening: Boolean) {}

    override fun onCameraOverlayReady() {}

    override fun onCameraOpenTrimmer(videos: List<VideoDetails>, trackData: TrackData?) {
        // The camera's track goes to the music effects before the ranges are sent to the trimmer.
        viewModel.addCameraTrackToMusicEffects(videos, trackData)
        openTrimmer(videos.map { it.toVideoRecordRange() }, trackData)
    }

    override fun onCameraOpenEditor(videos: List<VideoDetails>, trackData: TrackData?) {
        viewModel.addCameraTrackToMusicEffects(videos, trackData)
        val ranges = videos.map { it.toVideoRecordRange() }
        // openEditor does not save the aspect ratio, so this path saves it, as the EDITOR entry
        // does.
        viewModel.saveAspectRatio(ranges)
        openEditor(ranges)
    }

    override fun onCameraOpenTextOnMask() = open(TextOnMaskFragment.newInstance(), TextOnMaskFragment.TAG)

    override fun onCameraAddNewSources(videos: List<VideoDetails>) {
        // The stack returns at once to an existing trimmer entry before the new sources are added;
        // if there is none, nothing is popped.
        supportFragmentManager.popBackStackImmediate("VideoTrimmerFragment", 0)
        trimmerFragment?.addFromGallery(videos.map { it.toVideoRecordRange() })
    }

    override fun onCameraPermissionsRequest() = requestPermissions(permissionsForCamera)

    override fun onGalleryPermissionsRequest() = requestPermissions(permissionsAllMediaStorage)

    private fun requestPermissions(permissions: Array<String>) {
        // Stored before anything else, so both an immediate answer and a later fragment callback
        // are routed by it.
        pendingPermissions = permissions
        if (permissionsGranted(permissions)) {
            notifyPermissions(true)
        } else {
            // commitAllowingStateLoss lets the request go ahead even after the activity state has
            // been saved, where commit would throw.
            supportFragmentManager.beginTransaction()
                .add(PermissionsFragment.newInstance(permissions), PermissionsFragment.TAG)
                .commitAllowingStateLoss()
        }
    }

    // PermissionsFragment.Callback
    override fun onPermissionsGranted() = notifyPermissions(true)

    override fun onPermissionDenied(permission: Array<String>) {
        // The consumers hear about the denial first. An info dialog then explains why the
        // permission is needed, and its allow button runs the camera or gallery settings action.
        notifyPermissions(false)
        val camera = pendingPermissions.contentEquals(permissionsForCamera)
        supportFragmentManager.showInfoAlertDialog(
            getString(if (camera) R.string.permission_camera_description_message else R.string.permission_gallery_description_message),
            getString(R.string.permission_dialog_allow),
            onBtnClick = if (camera) CameraPermissionsSettingsAction(this) else GalleryPermissionsSettingsAction(this)
        )
    }

    private fun notifyPermissions(granted: Boolean) {
        val fragment = current<Fragment>()
        // An answer reaches the current screen only if that screen implements the matching
        // consumer; otherwise it is dropped.
        if (pendingPermissions.contentEquals(permissionsForCamera)) {
            (fragment as? CameraPermissionRequestConsumer)?.onCameraPermissionsGranted(granted)
        } else {
            (fragment as? GalleryPermissionRequestConsumer)?.onGalleryPermissionsGranted(granted)
        }
    }

    // VideoTrimmerFragment.ActionCallback
    override fun onTrimmerBack() = navigateBack()

    override fun onTrimmerReady() {}

    override fun onTrimmerOpenEditor(videoRanges: List<VideoRecordRange>, trackData: TrackData?) {
        // The trimmed camera track is added to the music effects before the editor opens with the
        // trimmed ranges.
        viewModel.addTrimmedCameraTrackToMusicEffects(videoRanges, trackData)
        openEditor(videoRanges)
    }

    // EditorFragment.OnActionCallback
    override fun onEditorOpenPreview() = open(VideoPreviewV2Fragment(), VideoPreviewV2Fragment.TAG)

    /**
     * Interactions open as a dialog rather than in the container, so the editor stays the current
     * screen.
     */
    override fun onEditorOpenInteractions() =
        EditorInteractionsDialog.newInstance().show(supportFragmentManager, EditorInteractionsDialog.TAG)

    override fun onEditorOpenInteractionOnVideo(effect: ObjectEffect.InteractionEffect) =
        open(InteractionOnVideoFragment.newInstance(effect.uuid), InteractionOnVideoFragment.TAG)

    override fun onEditorAddInteractionOnVideo() =
        open(InteractionOnVideoFragment.newInstance(null), InteractionOnVideoFragment.TAG)

    override fun onEditorBack() = navigateBack()

    override fun onEditorWithAutoCutAppliedBack() = navigateBack()

    override fun onEditorOpenTrimmer(videoRanges: VideoRangeList, trackData: TrackData?, aspectSettings: AspectSettings?) =
        openTrimmer(videoRanges.data, trackData, aspectSettings)

    // The cover screen comes between the editor's Next and the export: its Done exports with the chosen cover.
    override fun onEditorNext(skipExport: Boolean, savedDraft: Draft?) {
        // Without skipExport the cover screen opens. Skipping with a saved draft exports that
        // draft; skipping without one just finishes.
        if (!skipExport) {
            open(ExtendedCoverImageFragment.newInstance(enableRecordingWithoutMask), ExtendedCoverImageFragment.TAG)
        } else if (savedDraft != null) {
            viewState = ViewState.ExportDraft
            // invokeOnCompletion runs when the job ends for any reason, possibly off the main
            // thread, so the reset and finish are posted to the UI thread; the flow finishes even
            // if the draft export fails.
            viewModel.exportDraft(this, savedDraft).invokeOnCompletion {
                runOnUiThread {
                    viewState = ViewState.Normal
                    finish()
                }
            }
        } else {
            finish()
        }
    }

    override fun onEditorOpenBlur(videoRanges: VideoRangeList, effect: ObjectEffect.BlurEffect?) =
        open(BlurEffectEditorFragment.newInstance(videoRanges, effect?.uuid), BlurEffectEditorFragment.TAG)

    /**
     * The music editor is launched into the same container, with a weak reference to this
     * activity.
     */
    override fun onEditorHandleMusic(videoRanges: VideoRangeList) =
        viewModel.musicEditorLauncher.launchMusicEditor(R.id.videoCreationFragmentContainer, WeakReference(this), videoRanges)

    override fun onEditorOpenAutoCut(videoRanges: VideoRangeList) =
        open(AutoCutFragment.newInstance(videoRanges, true), AutoCutFragment.TAG)

    // AutoCutFragment.OnActionCallback
    override fun onAutoCutOpenEditor(videoRanges: List<VideoRecordRange>) {
        // AutoCut and everything above it are popped. The editor opens only when editorFragment is
        // null after that, so an editor below AutoCut is reused.
        supportFragmentManager.popBackStack(AutoCutFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        if (editorFragment == null) openEditor(videoRanges)
    }

    // AutoCutProgressDialog.Callback: the dialog's owner is the AutoCut screen
    private val autoCutCallback
        get() = supportFragmentManager.findFragmentByTag(AutoCutFragment.TAG) as? AutoCutProgressDialog.Callback

    /**
     * Progress dialog events go to the fragment tagged AutoCut when it implements the callback,
     * and are dropped otherwise.
     */
    override fun onLoadingCancel() {
        autoCutCallback?.onLoadingCancel()
    }

    override fun onBackClicked() {
        autoCutCallback?.onBackClicked()
    }

    // VideoPreviewV2Fragment.OnActionCallback
    override fun onPreviewNext() = viewModel.exportData(null)

    /**
     * Download starts the same export as the preview's Next.
     */
    override fun onPreviewDownload() = viewModel.exportData(null)

    // CoverActionCallback
    override fun onCoverNext(coverUri: Uri) {
        // The cover is stored only when export task params exist; the export starts either way.
        viewModel.exportParamsHolder.exportTaskParams?.coverUri = coverUri
        viewModel.exportData(null)
    }

    override fun onCoverCancel() = navigateBack()

    // AdvancedAudioVolumeBottomSheet.AdvancedAudioVolumeCallback: the screen shown handles it
    private val volumeCallback get() = current<AdvancedAudioVolumeBottomSheet.AdvancedAudioVolumeCallback>()

    /**
     * Each volume event is forwarded to the current screen when it implements the callback;
     * otherwise the event is lost.
     */
    override fun onAdvancedOriginalVolumeChanged(volume: Int) {
        volumeCallback?.onAdvancedOriginalVolumeChanged(volume)
    }

    override fun onAdvancedAdditionalVolumeChanged(volume: Int) {
        volumeCallback?.onAdvancedAdditionalVolumeChanged(volume)
    }

    override fun onAdvancedVolumeDiscard(previousOriginalVolume: Int?, previousAdditionalVolume: Int?) {
        volumeCallback?.onAdvancedVolumeDiscard(previousOriginalVolume, previousAdditionalVolume)
    }

    override fun onAdvancedVolumeApply() {
        volumeCallback?.onAdvancedVolumeApply()
    }

    override fun onVolumeChangeInProgress(isInProgress: Boolean) {
        volumeCallback?.onVolumeChangeInProgress(isInProgress)
    }

    // OnObjectEffectEditorActionHandler
    override fun handleOpenObjectEffectEditor(fragment: Fragment, tag: String) = open(fragment, tag)

    // The text editor and the stickers sheet open as children of the current screen, which handles their results.
    override fun handleAddObjectEffect(effectType: KClass<out ObjectEffect>, effect: ObjectEffect?) {
        // With no current screen, nothing opens.
        val screen = current<Fragment>() ?: return
        when (effectType) {
            // The text editor is added into the screen's own view by its child fragment manager
            // and put on the child back stack, so back closes it; previousEffect is set only for a
            // TextEffect.
            ObjectEffect.TextEffect::class -> screen.childFragmentManager.beginTransaction()
                .add(screen.requireView().id, TextOnVideoFragment.newInstance().apply { previousEffect = effect as? ObjectEffect.TextEffect }, TextOnVideoFragment.TAG)
                .addToBackStack(TextOnVideoFragment.TAG).commit()
            // Stickers open as a dialog owned by the screen; any other effect type opens nothing.
            ObjectEffect.StickerEffect::class ->
                EditorStickersDialog.newInstance().show(screen.childFragmentManager, EditorStickersDialog.TAG)
        }
    }

    companion object {
        /**
         * Keys of the intent extras the activity reads; a caller that builds the Intent by hand
         * must use these names.
         */
        const val EXTRA_ENTRY_POINT = "EXTRA_ENTRY_POINT"
        const val EXTRA_PREDEFINED_VIDEOS = "EXTRA_PREDEFINED_VIDEOS"
        const val EXTRA_PIP_VIDEO = "EXTRA_PIP_VIDEO"
        const val EXTRA_AUDIO_TRACK = "EXTRA_AUDIO_TRACK"
        const val EXTRA_DRAFT = "EXTRA_DRAFT"
        const val EXTRA_ENABLE_RECORDING_WITHOUT_MASK = "ENABLE_RECORDING_WITHOUT_MASK"
        private const val EXTRA_EXPORTED_SUCCESS = "EXTRA_EXPORTED_SUCCESS"

        /**
         * Extras are put first, so the flow's own keys override same-named keys in them: extras
         * carrying EXTRA_ENTRY_POINT set to EDITOR, passed to startFromGallery, still yield
         * GALLERY. The entry point travels as its name.
         */
        private fun intent(
            context: Context,
            entryPoint: EntryPoint,
            videos: Array<Uri> = emptyArray(),
            pipVideo: Uri? = null,
            audioTrackData: TrackData? = null,
            draft: Draft? = null,
            extras: Bundle? = null
        ) = Intent(context, VideoCreationActivity::class.java).apply {
            extras?.let { putExtras(it) }
            putExtra(EXTRA_ENTRY_POINT, entryPoint.name)
            putExtra(EXTRA_PREDEFINED_VIDEOS, videos)
            putExtra(EXTRA_PIP_VIDEO, pipVideo)
            putExtra(EXTRA_AUDIO_TRACK, audioTrackData)
            putExtra(EXTRA_DRAFT, draft)
            // Starting an activity from a context that is not an activity requires a new task.
            if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        /*
         * Each start method gives the Intent that opens the flow at its entry point: start it, or
         * launch it with VideoExportResultContract to get the export result back. [extras] go to
         * the flow as they are (e.g. the captions settings).
         */

        @JvmStatic
        @JvmOverloads
        fun startFromCamera(context: Context, audioTrackData: TrackData? = null, extras: Bundle? = null) =
            intent(context, EntryPoint.CAMERA, audioTrackData = audioTrackData, extras = extras)

        /**
         * The gallery entry prepares the gallery and opens it at once.
         */
        @JvmStatic
        @JvmOverloads
        fun startFromGallery(context: Context, extras: Bundle? = null) = intent(context, EntryPoint.GALLERY, extras = extras)

        /**
         * The given videos are prepared as records and shown in the trimmer.
         */
        @JvmStatic
        @JvmOverloads
        fun startFromTrimmer(context: Context, videos: Array<Uri>, extras: Bundle? = null) =
            intent(context, EntryPoint.TRIMMER, videos, extras = extras)

        /**
         * The given videos are prepared, their aspect ratio is saved, and they are shown in the
         * editor.
         */
        @JvmStatic
        @JvmOverloads
        fun startFromEditor(context: Context, videos: Array<Uri>, extras: Bundle? = null) =
            intent(context, EntryPoint.EDITOR, videos, extras = extras)

        /**
         * The camera opens with this video as its picture-in-picture source.
         */
        @JvmStatic
        @JvmOverloads
        fun startFromPip(context: Context, pipVideo: Uri, extras: Bundle? = null) =
            intent(context, EntryPoint.PIP, pipVideo = pipVideo, extras = extras)

        /**
         * Opens [draft], or the drafts screen when it is null.
         */
        @JvmStatic
        fun startFromDrafts(context: Context, draft: Draft?) = intent(context, EntryPoint.DRAFTS, draft = draft)
    }
}
