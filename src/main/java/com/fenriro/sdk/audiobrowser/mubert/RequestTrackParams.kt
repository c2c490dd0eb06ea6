/*
 * Holds the string fields of a track request, each bound to its JSON name, while mubertPAT is not
 * declared as a property here and is passed on to BaseParams.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
public class RequestTrackParams(
  mubertPAT: String,
  @Json(name = "playlist") public val playlist: String,
  @Json(name = "duration") public val duration: String,
  @Json(name = "format") public val format: String,
  @Json(name = "intencity") public val intencity: String,
  @Json(name = "bitrate") public val bitrate: String,
  @Json(name = "tracks_count") public val tracksCount: String
) : BaseParams(mubertPAT)
