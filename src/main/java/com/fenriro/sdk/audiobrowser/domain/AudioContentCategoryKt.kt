/*
 * Category type keys and IDs for the catch-all "other" categories, plus a mapper that wraps each
 * category in AudioContent.Category in the same order. JvmName fixes the Java facade class name.
 */
@file:JvmName("AudioContentCategoryKt")

package com.fenriro.sdk.audiobrowser.domain

internal const val CATEGORY_CHARACTERISTIC = "characteristic"

internal const val CATEGORY_GENRE = "genre"

internal const val CATEGORY_INSTRUMENT = "instrument"

internal const val CATEGORY_MOOD = "mood"

internal const val ID_GENRES_OTHER = "ID_GENRES_OTHER"

internal const val ID_STYLES_OTHER = "ID_STYLES_OTHER"

internal const val ID_MOODS_OTHER = "ID_MOODS_OTHER"

internal const val ID_ARTISTS_OTHER = "ID_ARTISTS_OTHER"


internal fun List<AudioContentCategory>.toAudioCategories() =
    map { AudioContent.Category(it) }
