package com.fenriro.sdk.core.effects

import android.net.Uri
import android.webkit.URLUtil

/**
 * An effect as shown in the editor's effect lists: [typeId] is its kind (1001 mask, 2001 visual,
 * 2002 time, 2004 equalizer), [provider] makes its drawable. A mask not downloaded yet has a
 * network [thumbnail].
 */
class Effect(
    name: String,
    val typeId: Int,
    thumbnail: Uri? = null,
    preview: Uri? = null,
    val iconUri: Uri? = null,
    effect: EffectProvider<*>? = null,
    color: Int? = null,
    customColor: Int? = null,
    isLoading: Boolean = false
) {
    val title: String = name
    val thumbnailUri: Uri? = thumbnail
    /** The picture on the effect's tile: its preview, or else its icon. */
    val previewUri: Uri? = preview ?: iconUri
    val provider: EffectProvider<*>? = effect

    /** Color resource of the effect's timeline mark. */
    val colorRes: Int? = color

    /** Color of the mark as a value, used before [colorRes]. */
    val colorInt: Int? = customColor
    val isDownloading: Boolean = isLoading

    val isLocal: Boolean
        get() = !URLUtil.isNetworkUrl(thumbnailUri?.toString())
}

/**
 * An [Effect] in a list where one item can be checked; [isInteractive] tells whether it reacts to
 * taps, an [uncheckable] item stays checked when tapped again.
 */
data class CheckableEffect(
    val effect: Effect,
    val isChecked: Boolean,
    val isInteractive: Boolean = true,
    val uncheckable: Boolean = false
) {
    val checked: Boolean
        get() = isChecked
}
