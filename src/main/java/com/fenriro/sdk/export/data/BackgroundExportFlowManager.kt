/*
 * Runs a video export in the background after a license check and publishes each stage to
 * observers as ExportResult values in a LiveData. startExport launches one coroutine that requests
 * a preview, then the export with a progress listener, then an export bundle, and folds the
 * per-video results into a success or failure state. On success it copies the preview and writes a
 * JSON metadata file into the export directory, publishes the videos, shows a notification and
 * reports analytics before it sets the final result on the main dispatcher. stopExport cancels the
 * running job, asks the data provider to stop and posts a Stopped result.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Bundle
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.export.internal.ExportDataProvider
import com.fenriro.sdk.export.utils.FileUtils
import com.fenriro.sdk.ve.analytics.EditorInternalAnalyticsEvent
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 *  Controls export flow and provides result as LiveData<ExportResult>.
 */
internal class BackgroundExportFlowManager(
    private val exportDataProvider: ExportDataProvider,
    private val exportSessionHelper: ExportSessionHelper = EmptyExportSessionHelper(),
    private val exportNotificationManager: ExportNotificationManager,
    private val exportDir: Uri,
    private val shouldClearSessionOnFinish: Boolean = false,
    private val publishManager: PublishManager,
    private val errorParser: ExportErrorParser,
    private val exportBundleProvider: ExportBundleProvider,
    private val eventConverter: InternalSdkAnalytics.InternalAnalyticsEventConverter
) : ExportFlowManager {

    /**
     * Tells callers that this manager runs its export in the background.
     */
    override val provideExportInBackground: Boolean = true

    override val resultData: LiveData<ExportResult>
        get() = _resultData

    /**
     * Starts as Inactive so observers see a state before any export; the coroutine either switches
     * to Main before assigning value or uses postValue.
     */
    private val _resultData = MutableLiveData<ExportResult>(ExportResult.Inactive)

    /**
     * Default-dispatcher scope that outlives single exports; each export is one job launched in it
     * and kept in parentJob.
     */
    private var scope = CoroutineScope(CoroutineDispatcherProvider.Default)
    /**
     * Handle to the current export coroutine, replaced on each start and cancelled by stopExport
     * or by the next start.
     */
    private var parentJob: Job? = null

    /**
     * Assigns value directly, so LiveData requires this call on the main thread.
     */
    override fun setInactive() {
        _resultData.value = ExportResult.Inactive
    }

    /**
     * The license callback decides the path: only a valid license shows the started notification
     * and launches a coroutine.
     */
    override fun startExport(exportTaskParams: ExportTaskParams) {
        FenriroLicenseManager.getLicenseState {
            if (it) {
                exportNotificationManager.showExportStartedNotification()

                // An earlier export's job is cancelled first, so its listener sees an inactive job
                // and stops pushing progress.
                this.parentJob?.cancel()
                this.parentJob = scope.launch {

                    withContext(CoroutineDispatcherProvider.Main) {
                        // Uri.EMPTY marks progress before any preview image exists.
                        _resultData.value = ExportResult.Progress(Uri.EMPTY)
                    }

                    // The hook is cleared after it runs, so passing the same params object to
                    // startExport again does not run it a second time.
                    exportTaskParams.doOnStart?.invoke()
                    exportTaskParams.doOnStart = null

                    // A preview failure ends the export before any video work starts.
                    val mainPreviewInfo = exportDataProvider.requestPreviewAsync(exportTaskParams).await()

                    if (mainPreviewInfo.isFailure) {
                        withContext(CoroutineDispatcherProvider.Main) {
                            _resultData.value = ExportResult.Error(ExportError.PREVIEW_ERROR)
                        }

                        this@BackgroundExportFlowManager.parentJob?.cancel()
                        return@launch
                    }

                    val preview = mainPreviewInfo.getOrThrow()
                    // Posted because this code still runs on the Default dispatcher.
                    _resultData.postValue(ExportResult.Progress(preview.imageUri))

                    // Captured so the listener can tell whether this export is still active.
                    val exportJob = coroutineContext[Job]
                    val exportProgressListener =
                        object : ExportProgressListener {
                            // Both latest values are kept so every update carries both; for
                            // example, after onAudioEncoded with progress 40 the Progress holds
                            // the preview Uri, the audio Uri and 40.
                            var currentProgress = 0
                            var exportedAudioUri: Uri? = null

                            override fun onProgressChanged(progress: Int) {
                                currentProgress = progress
                                notifyProgressResult()
                            }

                            override fun onAudioEncoded(file: File) {
                                exportedAudioUri = Uri.fromFile(file)
                                notifyProgressResult()
                            }

                            private fun notifyProgressResult() {
                                // Progress is pushed only while this export's job is active, so after
                                // stopExport cancels it, late encoder callbacks cannot replace the
                                // Stopped state with Progress.
                                exportJob?.let { job ->
                                    if (job.isActive) {
                                        // Launched as a child of the export coroutine on Main, so
                                        // each update is dispatched asynchronously and is
                                        // cancelled together with the export.
                                        this@launch.launch(CoroutineDispatcherProvider.Main) {
                                            _resultData.value =
                                                ExportResult.Progress(
                                                    mainPreviewInfo.getOrThrow().imageUri,
                                                    exportedAudioUri,
                                                    currentProgress
                                                )
                                        }
                                    }
                                }
                            }
                        }

                    // Each entry pairs a video info with its Result; the two mapped lists below
                    // keep the same order.
                    val exportResults =
                        exportDataProvider.requestExportAsync(exportTaskParams, exportProgressListener)
                            .await()

                    val videoInfoList = exportResults.map { it.info }
                    // The bundle request is started here and awaited only after the result list is
                    // mapped.
                    val exportBundleDeferred =
                        exportBundleProvider.createBundleAsync(exportTaskParams.additionalExportData, videoInfoList)
                    val videoExportResultList = exportResults.map { it.result }

                    val exportBundle = exportBundleDeferred.await()
                    val exportedData = transformExport(videoExportResultList, exportBundle, mainPreviewInfo)

                    // Only a Success state reaches the file writing, and prepareExportResult can
                    // still turn it into an Error.
                    if (exportedData is ExportFlowState.Success) {
                        val finishedEvent = EditorInternalAnalyticsEvent.ExportFinished(videoInfoList, true)
                        val exportResult = prepareExportResult(exportedData, finishedEvent)

                        when (exportResult) {
                            is ExportResult.Success -> {
                                // Videos are published before the notification and before any
                                // session cleanup.
                                for (video in exportResult.videoList) {
                                    publishManager.publish(video)
                                }

                                exportNotificationManager.showSuccessfulExportNotification(exportResult)

                                // Session data is cleared only after a successful result, and only
                                // when the flag is set.
                                if (shouldClearSessionOnFinish) {
                                    exportSessionHelper.cleanSessionData()
                                }
                            }

                            is ExportResult.Error -> {
                                exportNotificationManager.showFailedExportExportNotification()
                            }

                            else -> {
                                SdkLogger.warning(
                                    TAG,
                                    "Unhandled export result state - $exportResult"
                                )
                            }
                        }

                        // The reported flag follows the prepared result, so a failure while
                        // writing files is reported as unsuccessful.
                        InternalSdkAnalytics.report(
                            EditorInternalAnalyticsEvent.ExportFinished(
                                videoInfoList,
                                exportResult is ExportResult.Success
                            )
                        )

                        // The final value is set last, after publishing, notifications and
                        // analytics.
                        withContext(CoroutineDispatcherProvider.Main) {
                            _resultData.value = exportResult
                        }
                    } else if (exportedData is ExportFlowState.Failure) {
                        SdkLogger.error(
                            TAG,
                            "Cannot complete export video or preview!",
                            exportedData.exportedTaskException
                        )

                        exportNotificationManager.showFailedExportExportNotification()
                        InternalSdkAnalytics.report(EditorInternalAnalyticsEvent.ExportFinished(videoInfoList, false))

                        withContext(CoroutineDispatcherProvider.Main) {
                            // errorParser maps the first video exception to an ExportError for
                            // observers.
                            _resultData.value =
                                ExportResult.Error(errorParser.parse(exportedData.exportedTaskException))
                        }
                    }
                }
            } else {
                SdkLogger.warning(
                    TAG,
                    "Your license has been revoked or expired. Please contact Acme https://www.acme.example/faq/kb-tickets/new"
                )
                // Posted rather than set, so this branch does not need to run on the main thread.
                _resultData.postValue(ExportResult.Error(ExportError.INVALID_LICENSE))
            }
        }
    }

    /**
     * Works with no export running: the cancel is then skipped, but the provider is still asked to
     * stop and Stopped is still posted.
     */
    override fun stopExport(reason: ExportStopReason) {
        parentJob?.cancel()
        exportDataProvider.requestStopExport()
        _resultData.postValue(ExportResult.Stopped(reason))
    }

    private fun transformExport(
        videoResult: List<Result<ExportedVideo>>,
        exportBundle: Bundle,
        previewResult: Result<ExportedPreview>
    ): ExportFlowState {
        // An empty list counts as failure too. With three results where the second failed, that
        // exception is used; with an empty list there is none, so the IllegalStateException is
        // used.
        return if (videoResult.isEmpty() || !videoResult.all { it.isSuccess }) {
            val exceptions = videoResult.mapNotNull { it.exceptionOrNull() }
            val exportTaskException =
                exceptions.firstOrNull() ?: IllegalStateException("No exception in export video and preview tasks!")
            ExportFlowState.Failure(exportTaskException)
        } else {
            val results = videoResult.map { it.getOrThrow() }
            // The preview was checked for failure in startExport before this point, so getOrThrow
            // returns here.
            val preview = previewResult.getOrThrow()
            ExportFlowState.Success(results, exportBundle, preview)
        }
    }

    private fun prepareExportResult(
        exportResults: ExportFlowState.Success,
        exportFinishedEvent: EditorInternalAnalyticsEvent.ExportFinished
    ): ExportResult {
        SdkLogger.debug(TAG, "Export Video and PREVIEW finished successfully!")

        return try {
            // toFile accepts only file-scheme Uris and throws otherwise, and that exception ends
            // in EXPORT_RESULT_ERROR below.
            val outputDir = exportDir.toFile().apply {
                if (!exists()) mkdirs()
            }
            // Every export into this directory uses the same two file names.
            val metaDataFile = File(outputDir, "exported_meta.txt")
            val previewFile = File(outputDir, "exported_preview.png")

            val exportedList = exportResults.videoList
            val previewUri = FileUtils.saveFile(exportResults.preview.imageUri, previewFile)

            // The metadata file holds the converted analytics event serialized as a JSON object
            // string.
            val analyticsEvent = eventConverter.convert(exportFinishedEvent)
            val analyticsEventJson = JSONObject(analyticsEvent).toString()
            val metaDataUri = FileUtils.writeStringToFile(metaDataFile, analyticsEventJson)

            val exportBundle = exportResults.exportBundle

            ExportResult.Success(exportedList, previewUri, metaDataUri, exportBundle)

        } catch (e: Exception) {
            SdkLogger.error(TAG, "Cannot complete export!", e)
            ExportResult.Error(ExportError.EXPORT_RESULT_ERROR)
        }
    }

    companion object {
        /**
         * Tag used for every log call in this class.
         */
        private const val TAG = "ExportFlowManager"
    }
}
