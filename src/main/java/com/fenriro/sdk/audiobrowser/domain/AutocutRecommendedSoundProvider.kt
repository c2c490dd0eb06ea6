package com.fenriro.sdk.audiobrowser.domain

/**
 * Log tag for Auto-Cut
 */
const val LOG_TAG_AUTO_CUT = "AutoCut"
