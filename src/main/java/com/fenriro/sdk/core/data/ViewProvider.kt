/*
 * Supplies a View built with the Context the caller passes in.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import android.view.View

interface ViewProvider {
    fun provideView(context: Context): View
}
