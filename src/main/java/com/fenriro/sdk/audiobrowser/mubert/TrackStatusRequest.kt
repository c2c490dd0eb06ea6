/*
 * Holds the TrackStatus method name, which is the default in TrackStatusRequestParams, and a
 * helper that sums up a TrackStatusResponse as text.
 */
package com.fenriro.sdk.audiobrowser.mubert

const val REQUEST_TRACK_STATUS = "TrackStatus"

fun TrackStatusResponse.debugInfo(requestedTaskIds: Set<String>): String = error?.let {
  "Error: $error"
} ?: run {
  val tasks = data?.tasks ?: emptyList()
  // Counts only requested ids: with task A in progress, task B done and requestedTaskIds {A}, the
  // result is "inProgress : 1, done : 0".
  val inProgressCount = tasks.filter { it.taskId in requestedTaskIds && it.statusCode == GenerateStatus.IN_PROGRESS.code }.size
  val doneCount = tasks.filter { it.taskId in requestedTaskIds && it.statusCode == GenerateStatus.DONE.code }.size

  when {
    tasks.isEmpty() -> "List of tasks is empty"
    else -> "inProgress : $inProgressCount, done : $doneCount"
  }
}
