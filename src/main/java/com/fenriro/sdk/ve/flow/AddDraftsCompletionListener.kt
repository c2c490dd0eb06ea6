/*
 * Callback taking a nullable Draft that ignores it and does nothing.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.data.Draft

internal object AddDraftsCompletionListener : (Draft?) -> Unit {
    override fun invoke(draft: Draft?) {}
}
