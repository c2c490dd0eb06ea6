/*
 * Maps an ApiException's numeric code to the TrackLoadingException the audio browser reports. The
 * five license codes from MubertStatusCode are matched first, then HTTP client and server ranges,
 * and anything else becomes Unknown.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser

class MubertApiExceptionParser : ApiExceptionParser {
    override fun parse(e: ApiException): TrackLoadingException = with(e) {
        when {
            code == MubertStatusCode.LICENSE_WRONG_PAT -> TrackLoadingException.ApiLicenseWrongKey()
            code == MubertStatusCode.LICENSE_EXPIRED -> TrackLoadingException.ApiLicenseExpired()
            code == MubertStatusCode.LICENSE_IS_NOT_ACTIVE -> TrackLoadingException.ApiLicenseNotActive()
            code == MubertStatusCode.LICENSE_NO_ACCESS -> TrackLoadingException.ApiLicenseNoAccess()
            code == MubertStatusCode.LICENSE_WRONG_API -> TrackLoadingException.ApiLicenseWrongApi()
            // Example: 404 becomes ClientError, while 416 or 418 fall outside the range and become
            // Unknown; 503 gives ServerError.
            code in 400..415 -> TrackLoadingException.ClientError()
            code in 500..505 -> TrackLoadingException.ServerError()
            else -> TrackLoadingException.Unknown()
        }
    }
}
