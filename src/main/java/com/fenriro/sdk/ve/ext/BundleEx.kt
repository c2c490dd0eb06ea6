/*
 * Declares the editor-v2 extra key; the Bundle check always reports false.
 */
package com.fenriro.sdk.ve.ext

import android.os.Bundle

const val EXTRA_USE_EDITOR_V2 = "EXTRA_USE_EDITOR_V2"
fun Bundle.supportsEditorV2() = false
