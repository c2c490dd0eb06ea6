/*
 * Accepts a nullable Draft and discards it, so the callback has no effect.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.data.Draft

internal object DraftsPermissionsGrantedListener : (Draft?) -> Unit {
    override fun invoke(input: Draft?) {}
}
