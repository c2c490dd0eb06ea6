/*
 * Keeps only files whose exact path string is not in the created-slideshows list.
 */
package com.fenriro.sdk.veui.ui.trimmer

import java.io.File

internal class ClearLastCreatedSlideshowsFilter(
    private val createdSlideshows: List<String>
) : Function1<File, Boolean> {

    override fun invoke(file: File) = !createdSlideshows.contains(file.path)
}
