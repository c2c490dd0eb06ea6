/*
 * Maps a TrackStatusResponse to a Result listing each task's id, status resolved from its code,
 * and url, or to a failure. Data takes precedence over error. A response without either becomes
 * TrackLoadingException.Unknown.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.domain.Mapper

internal class TrackStatusResultMapper(
  private val apiExceptionParser: ApiExceptionParser
) : Mapper<TrackStatusResponse, List<GenerateTrackTask>> {

  override fun map(params: TrackStatusResponse): Result<List<GenerateTrackTask>> = when {
    params.data != null -> Result.Data(params.data.tasks.map { task ->
      GenerateTrackTask(
        id = task.taskId,
        status = GenerateStatus.getByCode(task.statusCode),
        url = task.url
      )
    })
    // The error's code and text go through apiExceptionParser as an ApiException, and its result
    // becomes the Failure value.
    params.error != null -> Result.Failure(
      apiExceptionParser.parse(
        ApiException(
          params.error.code,
          params.error.text
        )
      )
    )
    else -> Result.Failure(TrackLoadingException.Unknown())
  }
}
