/*
 * Callbacks the music library UI calls when the user opens a category, a genre, or either full
 * list.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory

interface MusicLibraryActionCallback {

  fun onOpenCategory(category: AudioContentCategory)

  fun onOpenGenre(category: AudioContentCategory)

  fun onOpenAllCategories()

  fun onOpenAllGenres()
}
