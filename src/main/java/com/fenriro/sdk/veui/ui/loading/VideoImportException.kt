package com.fenriro.sdk.veui.ui.loading

/**
 * None of the picked media could be imported into the flow.
 */
class VideoImportException : Exception()
