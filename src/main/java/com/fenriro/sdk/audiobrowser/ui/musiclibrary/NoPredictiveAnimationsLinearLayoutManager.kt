/*
 * A linear RecyclerView layout manager that reports no support for predictive item animations, so
 * no predictive pre-layout runs.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class NoPredictiveAnimationsLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun supportsPredictiveItemAnimations() = false
}
