package com.fenriro.sdk.veui.ui.editor

/**
 * This is a suspend function, so call it from a coroutine.
 */
internal suspend fun EditorViewModel.destroyCaptionsProcess() = captionsProcess.stop()
