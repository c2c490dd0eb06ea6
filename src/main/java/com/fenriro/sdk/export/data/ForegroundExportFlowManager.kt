/*
 * Runs a foreground video export and reports each stage through a LiveData of ExportResult.
 * startExport checks the license, then in one coroutine job requests a preview, runs the export
 * while relaying progress to the main thread, builds an extra-data bundle and folds the per-video
 * results into a success or failure state. On success the preview and a JSON metadata file are
 * written into exportDir, each video is handed to publishManager and the session may be cleared;
 * on failure the exception is mapped to an ExportError. parentJob is shared by startExport and
 * stopExport, so a new start or a stop cancels the running export.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.core.net.toFile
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

class ForegroundExportFlowManager(
    internal val exportDataProvider: ExportDataProvider,
    internal val exportSessionHelper: ExportSessionHelper = EmptyExportSessionHelper(),
    private val exportDir: Uri,
    val shouldClearSessionOnFinish: Boolean = false,
    internal val publishManager: PublishManager,
    internal val errorParser: ExportErrorParser,
    internal val exportBundleProvider: ExportBundleProvider,
    private val eventConverter: InternalSdkAnalytics.InternalAnalyticsEventConverter,
) : ExportFlowManager {

    /**
     * Holds the job of the export now running. Each start replaces it, stopExport cancels it, and
     * progress callbacks check it so they can drop updates that arrive after cancellation.
     */
    internal var parentJob: Job? = null
    override val provideExportInBackground: Boolean = false

    /**
     * Starts as Inactive. The export coroutine writes it on the main dispatcher, and the other
     * paths write it with postValue.
     */
    internal val _resultData = MutableLiveData<ExportResult>(ExportResult.Inactive)
    override val resultData: LiveData<ExportResult> = _resultData
    /**
     * Runs on the default dispatcher, so the export work stays off the main thread; every value
     * assignment on the LiveData switches to main explicitly.
     */
    internal var scope = CoroutineScope(CoroutineDispatcherProvider.default)


    override fun setInactive() {
        // Assigns value directly, so the caller must be on the main thread.
        _resultData.value = ExportResult.Inactive
    }

    override fun startExport(exportTaskParams: ExportTaskParams) {
        // The license check answers through a callback. Nothing starts until it runs, and an
        // invalid license only posts an error.
        FenriroLicenseManager.getLicenseState { hasValidLicense ->
            if (hasValidLicense) {
                // Cancelling the previous job first keeps at most one export running per manager.
                parentJob?.cancel()
                parentJob = scope.launch {
                    withContext(CoroutineDispatcherProvider.main) {
                        // Uri.EMPTY marks progress before any preview image exists.
                        _resultData.value = ExportResult.Progress(Uri.EMPTY)
                    }
                    exportTaskParams.doOnStart?.invoke()
                    // Clearing the callback makes it fire once only, even if the same params
                    // object is passed to startExport again.
                    exportTaskParams.doOnStart = null

                    val previewTask = exportDataProvider.requestPreviewAsync(exportTaskParams)
                    val previewResult = previewTask.await()
                    if (previewResult.isFailure) {
                        withContext(CoroutineDispatcherProvider.main) {
                            _resultData.value = ExportResult.Error(ExportError.PREVIEW_ERROR)
                        }
                        // Cancels this same job before returning, so parentJob no longer reports
                        // active after a preview failure.
                        parentJob?.cancel()
                        return@launch
                    }

                    val preview = previewResult.getOrThrow()
                    withContext(CoroutineDispatcherProvider.main) {
                        _resultData.value = ExportResult.Progress(preview.imageUri)
                    }

                    val exportProgressListener = object : ExportProgressListener {

                        // Starts at 0, and exportedAudioUri stays null until the audio callback;
                        // every progress emission carries the latest value of both.
                        var currentProgress = 0

                        var exportedAudioUri: Uri? = null

                        override fun onAudioEncoded(file: File) {
                            exportedAudioUri = Uri.fromFile(file)
                            notifyProgressResult()
                        }

                        override fun onProgressChanged(progress: Int) {
                            currentProgress = progress
                            notifyProgressResult()
                        }

                        private fun notifyProgressResult() {
                            // Progress callbacks launch as children of the export job, so late
                            // progress is cancelled together with it and cannot overwrite Stopped
                            // or Error once the export is cancelled.
                            if (parentJob?.isActive == true) {
                                this@launch.launch(CoroutineDispatcherProvider.main) {
                                    _resultData.value = ExportResult.Progress(
                                        preview.imageUri,
                                        exportedAudioUri,
                                        currentProgress
                                    )
                                }
                            }
                        }
                    }

                    // The provider calls the listener while this coroutine is suspended on the
                    // await below.
                    val videoResultDeferred = exportDataProvider.requestExportAsync(
                        exportTaskParams,
                        exportProgressListener
                    )

                    val videoResultData = videoResultDeferred.await()
                    // Keeps one info entry per exported video; these entries feed the bundle and
                    // every analytics event below.
                    val exportedInfo = videoResultData.map { it.info }

                    val exportBundleDeferred = exportBundleProvider.createBundleAsync(
                        exportTaskParams.additionalExportData,
                        exportedInfo
                    )

                    val videoResult = videoResultData.map { it.result }
                    val exportBundle = exportBundleDeferred.await()

                    // For example, two results with the second failed give a Failure that carries
                    // the second result's exception.
                    when (val exportFlowState = transformExport(videoResult, exportBundle, previewResult)) {
                        is ExportFlowState.Success -> {
                            // This event only becomes the content of the metadata file, built with
                            // exportSuccess true; the event reported below is built separately.
                            val exportResult = prepareExportResult(
                                exportFlowState,
                                EditorInternalAnalyticsEvent.ExportFinished(
                                    exportedInfo,
                                    exportSuccess = true
                                )
                            )

                            // prepareExportResult can still return Error if saving the preview or
                            // the metadata fails; videos are published only on Success.
                            if (exportResult is ExportResult.Success) {
                                exportResult.videoList.forEach { publishManager.publish(it) }
                            }

                            val isExportResultSuccess = exportResult is ExportResult.Success

                            // Session data is cleared only when the result is a Success and the
                            // manager was built with shouldClearSessionOnFinish true.
                            if (isExportResultSuccess && shouldClearSessionOnFinish) {
                                exportSessionHelper.cleanSessionData()
                            }

                            // A failure while writing files after a successful export is reported
                            // here with exportSuccess false.
                            InternalSdkAnalytics.report(
                                EditorInternalAnalyticsEvent.ExportFinished(
                                    exportedInfo,
                                    exportSuccess = isExportResultSuccess
                                )
                            )

                            withContext(CoroutineDispatcherProvider.main) {
                                _resultData.value = exportResult
                            }

                        }

                        is ExportFlowState.Failure -> {
                            SdkLogger.error(
                                TAG,
                                "Could not complete export video or preview!",
                                exportFlowState.exportedTaskException
                            )

                            InternalSdkAnalytics.report(
                                EditorInternalAnalyticsEvent.ExportFinished(
                                    exportedInfo,
                                    exportSuccess = false
                                )
                            )

                            withContext(CoroutineDispatcherProvider.main) {
                                // errorParser turns the export exception into an ExportError that
                                // the LiveData observers receive.
                                _resultData.value =
                                    ExportResult.Error(errorParser.parse(exportFlowState.exportedTaskException))
                            }
                        }
                    }
                }
            } else {
                SdkLogger.warning(
                    TAG,
                    "Your license has been revoked or expired. " +
                            "Please contact Acme https://www.acme.example/faq/kb-tickets/new"
                )
                // postValue hands the update to the main thread, whatever thread the license
                // callback runs on.
                _resultData.postValue(ExportResult.Error(ExportError.INVALID_LICENSE))
            }
        }
    }

    internal fun prepareExportResult(
        mergedVideo: ExportFlowState.Success,
        eventToLog: EditorInternalAnalyticsEvent.ExportFinished
    ): ExportResult {
        SdkLogger.debug(TAG, "Export Video and PREVIEW finished successfully!")
        return try {
            // Creates exportDir if it is missing. toFile accepts only file-scheme Uris and throws
            // otherwise, which the catch below turns into EXPORT_RESULT_ERROR.
            val exportedInfoDir: File = exportDir.toFile().apply { if (!exists()) mkdirs() }
            // The fixed names mean each export overwrites the previous preview and metadata files
            // in the same directory.
            val exportInfoFile = File(exportedInfoDir, "exported_meta.txt")
            val exportPreviewFile = File(exportedInfoDir, "exported_preview.png")

            ExportResult.Success(
                videoList = mergedVideo.videoList,
                preview = FileUtils.saveFile(mergedVideo.preview.imageUri, exportPreviewFile),
                metaUri = FileUtils.writeStringToFile(
                    exportInfoFile,
                    JSONObject(eventConverter.convert(eventToLog)).toString()
                ),
                additionalExportData = mergedVideo.exportBundle
            )
        } catch (e: Exception) {
            // Any exception from creating the directory, copying the preview or converting the
            // event ends here and turns into EXPORT_RESULT_ERROR.
            SdkLogger.error(TAG, "Cannot complete export!", e)
            ExportResult.Error(ExportError.EXPORT_RESULT_ERROR)
        }
    }

    /**
     * An empty list counts as failure, and then the fallback IllegalStateException is used.
     * Otherwise the first failed result supplies the exception. previewResult.getOrThrow is
     * reached only after startExport has already returned early on a preview failure.
     */
    internal fun transformExport(
        videoResult: List<Result<ExportedVideo>>,
        exportBundle: Bundle,
        previewResult: Result<ExportedPreview>
    ) = if (videoResult.isEmpty() || videoResult.any { it.isFailure }) {
        val exception = videoResult.mapNotNull { it.exceptionOrNull() }.firstOrNull()
            ?: IllegalStateException("No exception in export video and preview tasks!")
        ExportFlowState.Failure(exception)
    } else {
        ExportFlowState.Success(
            videoList = videoResult.map { it.getOrThrow() },
            exportBundle = exportBundle,
            preview = previewResult.getOrThrow()
        )
    }

    override fun stopExport(reason: ExportStopReason) {
        // Cancels the job before posting Stopped; together with the isActive check in
        // notifyProgressResult, this keeps late progress from replacing Stopped.
        parentJob?.cancel()
        // Asks the export provider to halt its own export work as well.
        exportDataProvider.requestStopExport()
        _resultData.postValue(ExportResult.Stopped(reason))
    }

    companion object {
        private const val TAG = "ExportFlowManager"
    }
}
