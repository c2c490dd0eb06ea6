/*
 * Supplies a ThemeProvider that never produces themes: provide always returns null, ignoring the
 * request, params and callback.
 */
package com.fenriro.sdk.ve.domain

import com.fenriro.sdk.core.effects.AutoCutRequest
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider

class EmptyThemeProvider : ThemeProvider {
    override suspend fun provide(
        request: AutoCutRequest,
        params: ThemeParams,
        shouldContinueProcessing: () -> Boolean
    ): List<String>? = null
}
