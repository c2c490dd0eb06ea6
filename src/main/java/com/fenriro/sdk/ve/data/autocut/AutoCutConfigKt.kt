@file:JvmName("AutoCutConfigKt")

package com.fenriro.sdk.ve.data.autocut

const val AUTO_CUT_LOG_TAG = "AutoCut"

// how many theme tabs are visible at once
const val AUTO_CUT_NUM_VISIBLE_THEMES = 5

// how many theme tabs we can get at most
const val AUTO_CUT_NUM_MAX_THEMES = 10

const val AUTO_CUT_ANALYZE_FRAME_POSITION_IN_SECOND = 15
