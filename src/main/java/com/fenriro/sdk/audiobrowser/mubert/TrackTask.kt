package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * DTO for the Track task result
 *
 * @param taskId [String] id of task
 * @param statusCode [Int] code of status from server
 * @param statusName [String] status of task from server
 * @param url [String] download link of the track
 */
@JsonClass(generateAdapter = true)
data class TrackTask(
    @Json(name = "task_id") val taskId: String,
    @Json(name = "task_status_code") val statusCode: Int,
    @Json(name = "task_status_text") val statusName: String,
    @Json(name = "download_link") val url: String,
)
