package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.R

/**
 * Every failure case carries the icon and message to show for it, so the UI can render an error
 * straight from the type. Each subclass is a data class, so two instances with the same resource
 * ids compare equal. The base Exception gets no message or cause; only the type and these ids
 * describe the failure.
 */
sealed class TrackLoadingException : Exception() {

    /**
     * ConnectionError defaults this to 0, which Android treats as no resource, so callers must
     * check for 0 before loading it. Other cases default to a loading-error or empty-list
     * drawable.
     */
    abstract val iconResId: Int
    /**
     * Also 0 for ConnectionError by default. EmptyCategory reuses the empty-library text.
     */
    abstract val messageResId: Int

    /** There is no internet */
    data class ConnectionError(
        override val iconResId: Int = 0,
        override val messageResId: Int = 0,
    ) : TrackLoadingException()

    /** An error with license status */
    data class ApiLicenseNotActive(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_not_active,
    ) : TrackLoadingException()

    /** An error with license expiration */
    data class ApiLicenseExpired(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_expired,
    ) : TrackLoadingException()

    /** An error with wrong license key */
    data class ApiLicenseWrongKey(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_wrong_key,
    ) : TrackLoadingException()

    /** An error with access rights */
    data class ApiLicenseNoAccess(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_access,
    ) : TrackLoadingException()

    /** An error with api version */
    data class ApiLicenseWrongApi(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_license_api_version,
    ) : TrackLoadingException()

    /** Server error */
    data class ServerError(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_unknown_server,
    ) : TrackLoadingException()

    /** Client error */
    data class ClientError(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.audio_browser_error_unknown_client,
    ) : TrackLoadingException()

    /** Any unexpected error */
    data class Unknown(
        override val iconResId: Int = R.drawable.ic_music_error_loading,
        override val messageResId: Int = R.string.track_loading_failed,
    ) : TrackLoadingException()

    /** Library is empty, there is no any category with tracks */
    data class EmptyLibrary(
        override val iconResId: Int = R.drawable.ic_music_error_empty_list,
        override val messageResId: Int = R.string.audio_browser_error_empty_library,
    ) : TrackLoadingException()

    /** Category is empty, there is no track on this category */
    data class EmptyCategory(
        override val iconResId: Int = R.drawable.ic_music_error_empty_list,
        override val messageResId: Int = R.string.audio_browser_error_empty_library,
    ) : TrackLoadingException()

    /** Categories list is empty or not found */
    data class CategoriesNotFound(
        override val iconResId: Int = R.drawable.ic_music_error_empty_list,
        override val messageResId: Int = R.string.audio_browser_error_categories_not_found,
    ) : TrackLoadingException()

    /** Tracks list is empty or not found */
    data class TracksNotFound(
        override val iconResId: Int = R.drawable.ic_music_error_empty_list,
        override val messageResId: Int = R.string.audio_browser_error_tracks_not_found,
    ) : TrackLoadingException()
}
