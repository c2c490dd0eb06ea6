package com.fenriro.sdk.audiobrowser.musiclibrary

/**
 * Auth header name and value are var so the token can be set after the config is built.
 * tracksPerPage defaults to 20 tracks per page.
 */
data class MusicLibraryConfig(
    /**
     * Request header name.
     * Header is used to pass user authentication token to Music library API
     */
    var authHeaderName: String = "",

    // If empty / not set, user-specific features such as favorites/recents are not requested.
    var authHeaderValue: String = "",

    /**
     * Represents API route to fetch all available tracks from Music Library
     */
    val allTracksUrl: String = "",

    /**
     * Represents API route to load sections from Music Library
     */
    val homeUrl: String = "",

    /**
     * Represents API route to fetch all available collections from Music Library
     */
    val collectionsUrl: String = "",

    /**
     * Represents API route to fetch all available genres from Music Library
     */
    val genresUrl: String = "",

    /**
     * Represents API route to fetch tracks inside of a collection
     */
    val collectionTracksUrl: String = "",

    /**
     * Represents API route to fetch tracks inside a genre by genre id
     */
    val genreTracksUrl: String = "",

    /**
     * Represents API route to fetch user's favorite tracks
     */
    val favoriteTracksUrl: String = "",

    /**
     * Represents API route to add user's favorite track
     */
    val addFavoriteTrackUrl: String = "",

    /**
     * Represents API route to remove user's favorite track
     */
    val removeFavoriteTrackUrl: String = "",

    /**
     * Represents API route to fetch user's recent tracks
     */
    val recentTrackUrl: String = "",

    /**
     * Represents API route to search for tracks available in the Music Library
     */
    val searchTracksUrl: String = "",

    /**
     * Responsible for how many tracks should be loaded per page when using pagination
     */
    val tracksPerPage: Int = 20

) {

    /**
     * Returns `true` if the home and all-tracks routes are set, so the Music Library can be used in the UI.
     */
    fun isAvailable(): Boolean = homeUrl.isNotBlank() && allTracksUrl.isNotBlank()

    /**
     * Favorites need a non-blank token value plus all three favorite routes; if any one is blank,
     * the whole feature is off. The header name is not checked.
     */
    fun isFavoritesEnabled(): Boolean = authHeaderValue.isNotBlank() &&
        favoriteTracksUrl.isNotBlank() &&
        addFavoriteTrackUrl.isNotBlank() &&
        removeFavoriteTrackUrl.isNotBlank()

    /**
     * Recents need both a non-blank token value and the recent route.
     */
    fun isRecentEnabled(): Boolean = authHeaderValue.isNotBlank() && recentTrackUrl.isNotBlank()

    /**
     * Search needs only its route, so it works without any auth token.
     */
    fun isSearchEnabled(): Boolean = searchTracksUrl.isNotBlank()
}
