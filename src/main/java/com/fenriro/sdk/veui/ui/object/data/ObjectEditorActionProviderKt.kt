/*
 * Fixes the JVM class name for these top-level functions; the factory, named like the interface,
 * returns the default action provider wired with the given configs and sticker key source.
 */
@file:JvmName("ObjectEditorActionProviderKt")

package com.fenriro.sdk.veui.ui.`object`.data

import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.`object`.ObjectEditorConfig
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider

internal fun ObjectEditorActionProvider(
    editorConfig: EditorConfig,
    objectEditorConfig: ObjectEditorConfig,
    stickerKeyProvider: StickerKeyProvider,
): ObjectEditorActionProvider = DefaultObjectEditorActionProvider(
    editorConfig = editorConfig,
    objectEditorConfig = objectEditorConfig,
    stickerKeyProvider = stickerKeyProvider,
)
